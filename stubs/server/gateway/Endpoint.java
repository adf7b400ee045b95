// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// one endpoint of the gateway. GatewayServer keeps them in a registry by name.
package gateway;

public interface Endpoint {
	/**
	 * Does the endpoint's work. Returns a JsonObject (sent as the JSON reply),
	 * a byte[] (sent as a file) or a String (sent as text/html).
	 */
	Object handle(Req req) throws Exception;
}
