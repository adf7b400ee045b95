// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the teacher profile endpoints (profile, courses, experience), following a
// teacher, and the friendship check and friend request the teacher page makes.
// Teachers are other parties: their profiles, courses, experience, album
// and certification states come from /gateway/seed-teacher.json and are kept
// on the teacher's User under "laoShiZhuYe" (what the teacher's own app would
// change); the ratings are the evaluation area's; follows and friend requests
// are state of this run.
//
// Codes: "1" ok; "-2" bad input; "-4" no such teacher or user; "-5" already
// done (followed, not followed, already friends).
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeacherApi {
	/** Key of a teacher's profile data on its User. */
	public static final String PROFILE = "laoShiZhuYe";
	/** Course list names of huoQuLaoShiZhuYeKeChengXingXi, by the course's shouKeFangShi (0..3). */
	private static final String[] COURSE_LISTS = { "laoShiShangMenList", "xueShengShangMenList", "xieShangDiZhiList", "shiPinList" };
	private static final String[] BADGES = { "yiJiaJiaoRenZhengZhuangTai", "xueLiZhengRenZhengZhuangTai",
			"jiaoShiZhengRenZhengZhuangTai", "zhuanYeZiZhiRenZhengZhuangTai", "shenFenZhengRenZhengZhuangTai" };

	private final GatewayServer server;
	private final State st;
	/** Follows: yongHuId -> followed teachers' ids. */
	private final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
	/** Friendships, both ways: yongHuId -> friends' ids. */
	private final Map<String, Set<String>> friends = new LinkedHashMap<String, Set<String>>();
	/** Friend requests waiting: requester -> asked users' ids. */
	private final Map<String, Set<String>> requests = new LinkedHashMap<String, Set<String>>();

	private TeacherApi(GatewayServer server) {
		this.server = server;
		this.st = server.state;
	}

	public static void register(GatewayServer s) {
		TeacherApi a = new TeacherApi(s);
		a.load(s);
		s.add("huoQuLaoShiZhuYeGeRenXingxi", a::huoQuLaoShiZhuYeGeRenXingxi);
		s.add("huoQuLaoShiZhuYeKeChengXingXi", a::huoQuLaoShiZhuYeKeChengXingXi);
		s.add("huoQuLaoShiZhuYeJingLiXingXi", a::huoQuLaoShiZhuYeJingLiXingXi);
		s.add("jiaZhangGuanZhuLaoShi", a::jiaZhangGuanZhuLaoShi);
		s.add("jiaZhangQuXiaoGuanZhuLaoShi", a::jiaZhangQuXiaoGuanZhuLaoShi);
		// The friends area keeps the friendships of all users; these two stand in only while it
		// has not registered its own.
		if (!s.endpoints().containsKey("panDuanShiFouWeiHaoYou"))
			s.add("panDuanShiFouWeiHaoYou", a::panDuanShiFouWeiHaoYou);
		if (!s.endpoints().containsKey("shenQingJiaWeiHaoYou"))
			s.add("shenQingJiaWeiHaoYou", a::shenQingJiaWeiHaoYou);
	}

	/** Seed: files (stored, their URLs replace "file:<name>" values), laoShi {id: profile}, guanZhu, haoYou. */
	private void load(GatewayServer s) {
		JsonObject seed = State.seed("seed-teacher.json");
		Map<String, String> urls = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
			String name = e.getKey();
			urls.put(name, s.store(Base64.getDecoder().decode(e.getValue().getAsString()), name.substring(name.lastIndexOf('.') + 1)));
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("laoShi").entrySet()) {
			User u = st.userById(e.getKey());
			if (u != null)
				u.data.add(PROFILE, withUrls(e.getValue(), urls));
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("guanZhu").entrySet())
			for (JsonElement t : e.getValue().getAsJsonArray())
				set(follows, e.getKey()).add(t.getAsString());
		for (JsonElement pair : seed.getAsJsonArray("haoYou")) {
			String a = pair.getAsJsonArray().get(0).getAsString(), b = pair.getAsJsonArray().get(1).getAsString();
			set(friends, a).add(b);
			set(friends, b).add(a);
		}
	}

	private static JsonElement withUrls(JsonElement e, Map<String, String> urls) {
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				o.add(f.getKey(), withUrls(f.getValue(), urls));
			return o;
		}
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement f : e.getAsJsonArray())
				a.add(withUrls(f, urls));
			return a;
		}
		if (e.isJsonPrimitive() && e.getAsString().startsWith("file:") && urls.containsKey(e.getAsString().substring(5)))
			return new com.google.gson.JsonPrimitive(urls.get(e.getAsString().substring(5)));
		return e.deepCopy();
	}

	private static Set<String> set(Map<String, Set<String>> m, String key) {
		Set<String> s = m.get(key);
		if (s == null)
			m.put(key, s = new LinkedHashSet<String>());
		return s;
	}


	/** The teacher's profile data, null when the id is no teacher. */
	private JsonObject profile(String laoShiId) {
		User u = laoShiId == null ? null : st.userById(laoShiId);
		return u == null || !u.data.has(PROFILE) ? null : u.data.getAsJsonObject(PROFILE);
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray arr(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}

	/** laoShiId, yongHuId (the viewer), jingDu, weiDu -> list[0] = the profile; the view is counted. */
	JsonObject huoQuLaoShiZhuYeGeRenXingxi(Req r) throws Exception {
		String id = r.param("laoShiId");
		JsonObject p = profile(id);
		if (p == null)
			return reply("-4", "该老师不存在");
		User t = st.userById(id);
		long views = Long.parseLong(str(p, "liuLanLiang").isEmpty() ? "0" : str(p, "liuLanLiang")) + 1;
		p.addProperty("liuLanLiang", String.valueOf(views));

		JsonObject o = new JsonObject();
		o.addProperty("touXiangUrl", t.get("touXiangUrl"));
		o.addProperty("xingMing", t.get("zhenShiXingMin"));
		for (String k : new String[] { "beiJingTu", "liuLanLiang", "leiJiShiChang", "keTangBiJiShu", "jiaoLing",
				"shanChangXueDuan", "shanChangNianJi", "shanChangXueKe", "geRenQianMing", "nianLing",
				"xueLi", "yuanXiao", "zhuanYe" })
			o.addProperty(k, str(p, k));
		for (String k : BADGES)
			if (p.has(k)) // a certification never applied for is absent (null)
				o.addProperty(k, str(p, k));
		BigDecimal min = null;
		for (JsonElement c : arr(p, "keCheng")) {
			BigDecimal price = new BigDecimal(str(c.getAsJsonObject(), "jiaGe"));
			if (min == null || price.compareTo(min) < 0)
				min = price;
		}
		o.addProperty("shouKeZuiDiJiaGe", min == null ? "0" : min.stripTrailingZeros().toPlainString());

		// The ratings are the evaluation area's (huoQuLaoShiZhuYeGengDuoPingJia): its summary and
		// the newest comment, so this page and the ratings page tell the same.
		Req q = new Req("POST", r.path, "huoQuLaoShiZhuYeGengDuoPingJia");
		q.put("laoShiId", id);
		q.put("dangQianYeMa", "1");
		q.put("meiYeShuLiang", "1");
		JsonObject ratings = (JsonObject) server.endpoints().get(q.name).handle(q);
		JsonObject summary = "1".equals(str(ratings, "code")) ? ratings.getAsJsonArray("list").get(0).getAsJsonObject() : new JsonObject();
		for (String k : new String[] { "dengJiMingCheng", "zongPingJiaShu", "pingJiaFenShu", "miaoShuXiangFuPingJia",
				"jiaoXueTaiDuPingJia", "xiangYingSuDuPingJia" })
			o.addProperty(k, summary.has(k) ? str(summary, k) : "0");
		o.add("pingLunList", summary.has("pingLunList") ? summary.getAsJsonArray("pingLunList") : new JsonArray());
		o.add("laoShiXiangCeList", pictures(arr(p, "xiangCe")));
		String viewer = r.param("yongHuId", "");
		o.addProperty("guanZhuBiaoZhi", set(follows, viewer).contains(id) ? "1" : "0");
		return GatewayServer.okList("获取成功", o);
	}

	private static JsonArray pictures(JsonArray urls) {
		JsonArray a = new JsonArray();
		for (JsonElement u : urls) {
			JsonObject pic = new JsonObject();
			pic.addProperty("tuPianUrl", u.getAsString());
			a.add(pic);
		}
		return a;
	}

	/** laoShiId -> list[0]: the courses grouped by shouKeFangShi, teaching areas, features, address. */
	JsonObject huoQuLaoShiZhuYeKeChengXingXi(Req r) {
		JsonObject p = profile(r.param("laoShiId"));
		if (p == null)
			return reply("-4", "该老师不存在");
		JsonObject o = new JsonObject();
		for (String list : COURSE_LISTS)
			o.add(list, new JsonArray());
		for (JsonElement e : arr(p, "keCheng")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			for (String k : new String[] { "xueDuan", "nianJi", "xueKe", "jiaGe" })
				item.addProperty(k, str(c, k));
			o.getAsJsonArray(COURSE_LISTS[Integer.parseInt(str(c, "shouKeFangShi"))]).add(item);
		}
		o.add("shouKeQuYuList", arr(p, "shouKeQuYu").deepCopy());
		o.addProperty("shouKeTeDian", str(p, "shouKeTeDian"));
		if (p.has("shouKeDiZhi")) { // no address set: the keys are absent (null)
			o.addProperty("shouKeDiZhi", str(p, "shouKeDiZhi"));
			o.addProperty("shouKeDiZhiWeiDu", str(p, "shouKeDiZhiWeiDu"));
			o.addProperty("shouKeDiZhiJingDu", str(p, "shouKeDiZhiJingDu"));
		}
		return GatewayServer.okList("获取成功", o);
	}

	/** laoShiId -> list[0]: guoWangJingLiList (newest first), youXiuXueShengList, ziWoPingJia. */
	JsonObject huoQuLaoShiZhuYeJingLiXingXi(Req r) {
		JsonObject p = profile(r.param("laoShiId"));
		if (p == null)
			return reply("-4", "该老师不存在");
		List<JsonObject> past = new ArrayList<JsonObject>();
		for (JsonElement e : arr(p, "jingLi"))
			past.add(e.getAsJsonObject().deepCopy());
		past.sort(Comparator.comparing((JsonObject e) -> str(e, "kaiShiShiJian")).reversed());
		JsonArray pastArr = new JsonArray();
		for (JsonObject e : past)
			pastArr.add(e);
		JsonObject o = new JsonObject();
		o.add("guoWangJingLiList", pastArr);
		o.add("youXiuXueShengList", arr(p, "youXiuXueSheng").deepCopy());
		o.addProperty("ziWoPingJia", str(p, "ziWoPingJia"));
		return GatewayServer.okList("获取成功", o);
	}

	/** yongHuId, laoShiId. */
	JsonObject jiaZhangGuanZhuLaoShi(Req r) {
		String user = r.param("yongHuId", "");
		if (st.userById(user) == null)
			return reply("-4", "该用户不存在");
		if (profile(r.param("laoShiId")) == null)
			return reply("-4", "该老师不存在");
		if (!set(follows, user).add(r.param("laoShiId")))
			return reply("-5", "已关注该老师");
		return GatewayServer.ok("关注成功");
	}

	/** yongHuId, laoShiId. */
	JsonObject jiaZhangQuXiaoGuanZhuLaoShi(Req r) {
		if (!set(follows, r.param("yongHuId", "")).remove(r.param("laoShiId")))
			return reply("-5", "未关注该老师");
		return GatewayServer.ok("取消关注成功");
	}

	/** yongHuId, qiTaYongHuId -> haoYouBiaoZhi "1" friends, "0" not (yet). */
	JsonObject panDuanShiFouWeiHaoYou(Req r) {
		String user = r.param("yongHuId", ""), other = r.param("qiTaYongHuId", "");
		if (st.userById(user) == null || st.userById(other) == null)
			return reply("-4", "该用户不存在");
		JsonObject o = GatewayServer.ok("获取成功");
		o.addProperty("haoYouBiaoZhi", set(friends, user).contains(other) ? "1" : "0");
		return o;
	}

	/** shenQingRenYongHuId, beiShenQingRenYongHuId: the request waits for the other user. */
	JsonObject shenQingJiaWeiHaoYou(Req r) {
		String from = r.param("shenQingRenYongHuId", ""), to = r.param("beiShenQingRenYongHuId", "");
		if (st.userById(from) == null || st.userById(to) == null)
			return reply("-4", "该用户不存在");
		if (from.equals(to))
			return reply("-2", "不能添加自己为好友");
		if (set(friends, from).contains(to))
			return reply("-5", "你们已经是好友了");
		set(requests, from).add(to);
		return GatewayServer.ok("好友申请已发送");
	}
}
