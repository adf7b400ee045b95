// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the in-memory state of one server run (users, SMS codes), built fresh on each
// start from the seed file /gateway/seed.json (what only other parties create).
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class State {
	/** The whole seed file, for the areas to read their parts from. */
	public final JsonObject seed;
	public final List<User> users = new ArrayList<User>();
	/** SMS codes waiting to be used: purpose + ":" + phone -> code. */
	private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	/** Outbox: every SMS code sent, phone -> last code. */
	private final Map<String, String> smsOutbox = new LinkedHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 10001;

	State(JsonObject seed) {
		this.seed = seed;
		JsonArray arr = seed.has("users") ? seed.getAsJsonArray("users") : new JsonArray();
		for (JsonElement e : arr) {
			User u = User.fromSeed(e.getAsJsonObject());
			users.add(u);
			try {
				nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
			} catch (NumberFormatException ignored) {
			}
		}
	}

	static State load() {
		return new State(seed("seed.json"));
	}

	/** A seed file of this folder (class-path resource /gateway/<name>). */
	static JsonObject seed(String name) {
		String resource = "/gateway/" + name;
		try (InputStream in = State.class.getResourceAsStream(resource)) {
			if (in == null)
				throw new IllegalStateException("class-path resource " + resource + " not found");
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- users ----

	public User userById(String id) {
		for (User u : users)
			if (u.id.equals(id))
				return u;
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users)
			if (u.phone != null && u.phone.equals(phone))
				return u;
		return null;
	}

	/** The user bound to this third-party account; type null or "" matches any type. */
	public User userByThirdParty(String type, String yingSheId) {
		if (yingSheId == null || yingSheId.isEmpty())
			return null;
		for (User u : users)
			if (u.hasThirdParty(type, yingSheId))
				return u;
		return null;
	}

	/** A new user with a fresh id and yongHuBianHao. */
	public User addUser(String phone, String password) {
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.phone = phone;
		u.password = password;
		u.set("yongHuBianHao", "YH" + u.id);
		u.set("niCheng", "");
		u.set("zhenShiXingMin", "");
		u.set("touXiangUrl", "");
		u.set("dianZiYouXiang", "");
		u.set("jiFen", "0");
		users.add(u);
		return u;
	}

	// ---- SMS ----

	/** Makes a random 6-digit code for this phone and purpose, puts it into the outbox and prints it. */
	public String sendSms(String phone, String purpose) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + phone, code);
		smsOutbox.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** True when code is the code sent to this phone for this purpose; a matching code is used up. */
	public boolean useSms(String phone, String purpose, String code) {
		String key = purpose + ":" + phone;
		if (code == null || !code.equals(smsCodes.get(key)))
			return false;
		smsCodes.remove(key);
		return true;
	}

	public String lastSmsCode(String phone) {
		return smsOutbox.get(phone);
	}
}
