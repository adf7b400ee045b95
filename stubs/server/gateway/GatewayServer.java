// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// a small HTTP server on 127.0.0.1 that answers as the HTTP proxy the app is
// pointed at (http.proxyHost/http.proxyPort), whatever host the request names,
// and also at plain paths. .../onehour_gateway/<name> goes to the endpoint
// <name> of the registry; .../onehour_gateway/files/<id>.<ext> serves uploads.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayServer {
	/** Base of every gateway URL, as the app names it. */
	public static final String BASE = "http://203.0.113.10:8080/onehour_gateway/";
	private static final String MARK = "onehour_gateway/";

	public final State state;
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private int nextFileId = 1;
	private HttpServer http;
	private ExecutorService pool;

	/** Fresh state from the seed and every area's endpoints; not yet listening (see start). */
	public GatewayServer() {
		state = State.load();
		if (state.seed.has("files")) // seeded files (e.g. avatars): name -> base64
			for (Map.Entry<String, JsonElement> e : state.seed.getAsJsonObject("files").entrySet())
				files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		AccountApi.register(this);
		FriendApi.register(this);
		VenueApi.register(this);
		CertificationApi.register(this);
		OrderApi.register(this);
		EvaluationApi.register(this);
		WalletApi.register(this);
		SettingsApi.register(this);
		TeacherApi.register(this);
		HomeApi.register(this);
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static GatewayServer start(int port) {
		GatewayServer s = new GatewayServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "gateway");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Port from args[0], else a free one; prints the port and keeps running. */
	public static void main(String[] args) {
		GatewayServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("gateway stand-in listening on 127.0.0.1:" + s.getPort()
				+ " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
	}

	// ---- registry, files, SMS ----

	/** Adds (or replaces) the endpoint called name. */
	public void add(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public Map<String, Endpoint> endpoints() {
		return endpoints;
	}

	/** Keeps the bytes and returns the URL they are served at: BASE + "files/<id>.<ext>". */
	public synchronized String store(byte[] data, String ext) {
		String name = "f" + (nextFileId++) + "." + (ext == null || ext.isEmpty() ? "bin" : ext);
		files.put(name, data);
		return BASE + "files/" + name;
	}

	/** The bytes stored at this URL (or file name), null when unknown. */
	public synchronized byte[] storedFile(String urlOrName) {
		return files.get(urlOrName.substring(urlOrName.lastIndexOf('/') + 1));
	}

	/** The last SMS code sent to this phone (any purpose), null when none. */
	public String lastSmsCode(String phone) {
		synchronized (state) {
			return state.lastSmsCode(phone);
		}
	}

	// ---- reply envelope helpers ----

	/** {"code":code,"message":message} */
	public static JsonObject reply(String code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		return o;
	}

	/** {"code":"1","message":message,"list":[]} */
	public static JsonObject ok(String message) {
		JsonObject o = reply("1", message);
		o.add("list", new JsonArray());
		return o;
	}

	/** {"code":"1","message":message,"list":[items...]} */
	public static JsonObject okList(String message, JsonElement... items) {
		JsonObject o = ok(message);
		for (JsonElement e : items)
			o.getAsJsonArray("list").add(e);
		return o;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(); // absolute URI (proxy) or plain path: same path
			int at = path.indexOf(MARK);
			String rest = at < 0 ? path.replaceFirst("^/+", "") : path.substring(at + MARK.length());
			if (rest.startsWith("files/")) {
				byte[] data = storedFile(rest);
				if (data == null)
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, contentType(rest), data);
				return;
			}
			String name = rest.substring(rest.lastIndexOf('/') + 1);
			Req req = new Req(ex.getRequestMethod(), path, name);
			req.readQuery(ex.getRequestURI().getRawQuery());
			req.readBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			Endpoint ep = endpoints.get(name);
			if (ep == null) {
				System.out.println("gateway: no endpoint '" + name + "' " + req.params());
				sendJson(ex, 404, reply("-404", "no endpoint " + name));
				return;
			}
			Object out;
			synchronized (state) { // one request at a time on the state
				out = ep.handle(req);
			}
			if (out instanceof byte[])
				send(ex, 200, "application/octet-stream", (byte[]) out);
			else if (out instanceof String)
				send(ex, 200, "text/html;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			else
				sendJson(ex, 200, (JsonElement) out);
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(ex, 500, reply("-500", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".gif"))
			return "image/gif";
		return "application/octet-stream";
	}
}
