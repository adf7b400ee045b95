// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the main screen's endpoints: a classroom's home dashboard (keTangShouYe), the
// banner ads (huoQuGuangGao), the "me" page (huoQuKeTangYongHuWo), the contacts
// list (tongXunLuLieBiao) and the about-us page (guanYuWoMenHtml). They put
// together what the other areas keep: the friends of the friend area's state,
// the rest asked of the gateway's own endpoints (orders, income, wallet, venue,
// about texts), where an area that answers nothing counts as empty. What only the operator and other users make (the ads
// and their images, the customer-service number, the visits to each classroom's
// page) comes from /gateway/seed-home.json.
//
// Codes: "1" ok; "-4" no such user or classroom.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HomeApi {
	private static final Map<State, HomeApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<State, HomeApi>());

	private final GatewayServer server;
	private final State st;
	private final JsonObject seed;
	/** The ads: guangGaoId, leiXing, biaoTi, tuPianUrl (the stored image). */
	private final List<JsonObject> ads = new ArrayList<JsonObject>();

	private HomeApi(GatewayServer server) {
		this.server = server;
		this.st = server.state;
		this.seed = State.seed("seed-home.json");
		Map<String, String> urls = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet())
			urls.put(f.getKey(), server.store(Base64.getDecoder().decode(f.getValue().getAsString()), "png"));
		for (JsonElement e : seed.getAsJsonArray("guangGao")) {
			JsonObject ad = e.getAsJsonObject().deepCopy();
			ad.addProperty("tuPianUrl", urls.get(ad.remove("tuPian").getAsString()));
			ads.add(ad);
		}
	}

	public static void register(GatewayServer s) {
		HomeApi a = new HomeApi(s);
		BY_STATE.put(s.state, a);
		s.add("keTangShouYe", a::keTangShouYe);
		s.add("huoQuGuangGao", a::huoQuGuangGao);
		s.add("huoQuKeTangYongHuWo", a::huoQuKeTangYongHuWo);
		s.add("tongXunLuLieBiao", a::tongXunLuLieBiao);
		s.add("guanYuWoMenHtml", a::guanYuWoMenHtml);
	}

	/** The main screen's state of this server's run (for tests). */
	public static HomeApi of(GatewayServer s) {
		return BY_STATE.get(s.state);
	}

	/** The operator takes the ads of this leiXing off. */
	public void withdrawAds(String leiXing) {
		synchronized (st) {
			ads.removeIf(ad -> leiXing.equals(str(ad, "leiXing")));
		}
	}

	// ---- helpers ----


	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String str(JsonObject o, String key, String def) {
		String v = str(o, key);
		return v.isEmpty() ? def : v;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** The answer of another endpoint of this gateway to these params; null when it is not there or says no. */
	private JsonObject call(String name, String... params) throws Exception {
		Endpoint ep = server.endpoints().get(name);
		if (ep == null)
			return null;
		Req r = new Req("POST", "/onehour_gateway/" + name, name);
		for (int i = 0; i + 1 < params.length; i += 2)
			r.put(params[i], params[i + 1]);
		Object out = ep.handle(r);
		return out instanceof JsonObject && "1".equals(str((JsonObject) out, "code")) ? (JsonObject) out : null;
	}

	/** The list of an answer, empty when none. */
	private static JsonArray list(JsonObject reply) {
		return reply != null && reply.has("list") && reply.get("list").isJsonArray() ? reply.getAsJsonArray("list") : new JsonArray();
	}

	/** list[0] of an answer, null when none. */
	private static JsonObject first(JsonObject reply) {
		JsonArray l = list(reply);
		return l.size() > 0 && l.get(0).isJsonObject() ? l.get(0).getAsJsonObject() : null;
	}

	/** Share of the profile that is filled in: the manager's avatar, name and e-mail, the venue's picture, name, area, hours and address. */
	private static int completeness(User u, JsonObject room) {
		String[] own = { u.get("touXiangUrl"), u.get("zhenShiXingMin"), u.get("dianZiYouXiang") };
		String[] venue = { "touXiangUrl", "changDiMingCheng", "changDiMianJi", "kaiShiYinYeShiJian", "changDiWeiZhi" };
		int filled = 0;
		for (String v : own)
			if (!v.trim().isEmpty())
				filled++;
		for (String k : venue)
			if (!str(room, k).trim().isEmpty())
				filled++;
		return filled * 100 / (own.length + venue.length);
	}

	// ---- endpoints ----

	/**
	 * keTangGuanLiYuanId (the manager; his yongHuId is the keTangId) -> list[0] = {keTangId,
	 * keTangMing, guanLiYuanXingMing, touXiangUrl, jinRiYuYueShu, jinRiYingShou (today's orders),
	 * leiJiShouRu (all income), liuLanLiang (visits), ziLiaoWanShanDu ("75%")}.
	 */
	JsonObject keTangShouYe(Req r) throws Exception {
		User u = st.userById(r.param("keTangGuanLiYuanId", "").trim());
		if (u == null || !"4".equals(u.get("leiXing")))
			return reply("-4", "课堂不存在");
		LocalDate today = LocalDate.now();
		JsonObject room = first(call("huoQuChangDiZiLiao", "keTangId", u.id));
		JsonObject day = first(call("huoQuKeTangDingDan", "keTangId", u.id, "kaiShiShiJian", today + " 00:00:00",
				"jieShuShiJian", today + " 23:59:59", "shiYongZhuangTai", "2", "dangQianYeMa", "1", "meiYeShuLiang", "1"));
		JsonObject income = first(call("keTangShouRu", "keTangId", u.id, "kaiShiShiJian", today.toString(),
				"jieShuShiJian", today.plusDays(1).toString(), "dangQianYeMa", "1", "meiYeShuLiang", "1"));
		JsonObject o = new JsonObject();
		o.addProperty("keTangId", u.id);
		o.addProperty("keTangMing", str(room, "changDiMingCheng", u.get("niCheng")));
		o.addProperty("guanLiYuanXingMing", u.get("zhenShiXingMin"));
		o.addProperty("touXiangUrl", u.get("touXiangUrl"));
		o.addProperty("jinRiYuYueShu", str(day, "jinRiYuYueShu", "0"));
		o.addProperty("jinRiYingShou", str(day, "jinRiYingShou", "0.00"));
		o.addProperty("leiJiShouRu", str(income, "leiJiShouRu", "0.00"));
		o.addProperty("liuLanLiang", str(seed.getAsJsonObject("liuLanLiang"), u.id, "0"));
		o.addProperty("ziLiaoWanShanDu", completeness(u, room) + "%");
		return GatewayServer.okList("获取成功", o);
	}

	/** leiXing -> list[] = the ads of that kind {guangGaoId, biaoTi, tuPianUrl}. */
	JsonObject huoQuGuangGao(Req r) {
		JsonObject out = GatewayServer.ok("获取成功");
		for (JsonObject ad : ads)
			if (str(ad, "leiXing").equals(r.param("leiXing", "")))
				out.getAsJsonArray("list").add(ad.deepCopy());
		return out;
	}

	/** keTangYongHuId -> list[0] = {keYongYuE (the wallet's available balance), keFu, touXiangUrl}. */
	JsonObject huoQuKeTangYongHuWo(Req r) throws Exception {
		User u = st.userById(r.param("keTangYongHuId", "").trim());
		if (u == null)
			return reply("-4", "该用户不存在");
		JsonObject wallet = call("woDeYuE", "yongHuId", u.id);
		JsonObject o = new JsonObject();
		o.addProperty("keYongYuE", str(wallet, "keYongJinE", "0.00"));
		o.addProperty("keFu", str(seed, "keFu"));
		o.addProperty("touXiangUrl", u.get("touXiangUrl"));
		return GatewayServer.okList("获取成功", o);
	}

	/**
	 * yongHuId, dangQianYeMa, meiYeShuLiang -> xinPengYouShu (friend requests not yet accepted),
	 * list[] = the user's friends {haoYouYongHuId, xianShiMing, touXiangUrl, shouJiHaoMa}.
	 */
	JsonObject tongXunLuLieBiao(Req r) {
		User u = st.userById(r.param("yongHuId", "").trim());
		if (u == null)
			return reply("-4", "该用户不存在");
		FriendApi friends = FriendApi.of(server);
		List<String> ids = friends.friendsOf(u.id);
		int size = Math.max(1, number(r.param("meiYeShuLiang", ""), 20));
		int from = (Math.max(1, number(r.param("dangQianYeMa", ""), 1)) - 1) * size;
		JsonObject out = GatewayServer.ok("获取成功");
		out.addProperty("xinPengYouShu", String.valueOf(friends.pendingRequestsTo(u.id)));
		for (int i = from; i < Math.min(ids.size(), from + size); i++) {
			User f = st.userById(ids.get(i));
			JsonObject o = new JsonObject();
			o.addProperty("haoYouYongHuId", f.id);
			o.addProperty("xianShiMing", FriendApi.name(f));
			o.addProperty("touXiangUrl", f.get("touXiangUrl"));
			o.addProperty("shouJiHaoMa", f.phone);
			out.getAsJsonArray("list").add(o);
		}
		return out;
	}

	/** The about-us page: the about texts (guanYuWoMen) as HTML. */
	String guanYuWoMenHtml(Req r) throws Exception {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>");
		for (JsonElement e : list(call("guanYuWoMen"))) {
			html.append("<h3>").append(escape(str(e.getAsJsonObject(), "biaoTi"))).append("</h3>");
			html.append("<p>").append(escape(str(e.getAsJsonObject(), "neiRong"))).append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
