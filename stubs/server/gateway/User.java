// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// one user account of the stand-in's memory. Typed fields for what the server
// checks; every other profile field lives in `data` (later areas add theirs).
package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class User {
	public String id;       // yongHuId (also the classroom id, keTangId, of a manager)
	public String phone;    // dianHua, the login name
	public String password; // miMa
	/** Third-party accounts: sheJiaoLeiXing ("1" WeChat, "2" QQ) -> yingSheId. */
	public final Map<String, String> thirdParty = new LinkedHashMap<String, String>();
	public boolean online;
	/** Other fields: yongHuBianHao, niCheng, zhenShiXingMin, touXiangUrl, dianZiYouXiang, jiFen, leiXing, ... */
	public final JsonObject data = new JsonObject();

	/** A field of data as a string, "" when absent. */
	public String get(String key) {
		JsonElement e = data.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public void set(String key, String value) {
		data.addProperty(key, value);
	}

	/** The user as the login replies give it (list[0] of dengLu): data + yongHuId + dianHua, no password. */
	public JsonObject profile() {
		JsonObject o = data.deepCopy();
		o.addProperty("yongHuId", id);
		o.addProperty("dianHua", phone);
		return o;
	}

	public boolean hasThirdParty(String type, String yingSheId) {
		if (type == null || type.isEmpty())
			return thirdParty.containsValue(yingSheId);
		return Objects.equals(thirdParty.get(type), yingSheId);
	}

	/** From a seed entry: yongHuId, dianHua, miMa, diSanFang {type: yingSheId}; the rest goes to data. */
	static User fromSeed(JsonObject o) {
		User u = new User();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			String k = e.getKey();
			if (k.equals("yongHuId"))
				u.id = e.getValue().getAsString();
			else if (k.equals("dianHua"))
				u.phone = e.getValue().getAsString();
			else if (k.equals("miMa"))
				u.password = e.getValue().getAsString();
			else if (k.equals("diSanFang"))
				for (Map.Entry<String, JsonElement> t : e.getValue().getAsJsonObject().entrySet())
					u.thirdParty.put(t.getKey(), t.getValue().getAsString());
			else
				u.data.add(k, e.getValue().deepCopy());
		}
		return u;
	}
}
