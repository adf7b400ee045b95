// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the friend endpoints. Friendships, friend requests (sent, listed, accepted,
// deleted), the app status of phone contacts and invitations by SMS, friend
// cards, and recommendations (name cards: a user recommends one friend to
// another). Seeded from /gateway/seed-friends.json with what only other
// parties create: addresses, friendships and requests made in their apps,
// and name cards shared in chat.
//
// Codes: "1" ok; "-2" bad input or not allowed (yourself, not your friend,
// a card that needs a request first); "-3" no such user, request or name card
// (the card screen closes on it); "-4" name card expired; "-5" already friends.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FriendApi {
	/** A name card can be accepted for 7 days. */
	static final long CARD_DAYS_MS = 7L * 24 * 3600 * 1000;
	private static final Map<State, FriendApi> BY_STATE = new WeakHashMap<State, FriendApi>();

	/** A friend request: from asks to; the texts sent, newest first. */
	static class Request {
		String id, from, to;
		final List<String> texts = new ArrayList<String>();
		long time;
	}

	/** A name card: from recommends friend to to; type "1" the target may accept at once, "0" a card only. */
	static class Card {
		String id, from, friend, to, type;
		long time;
	}

	private final State st;
	private final List<String[]> friendships = new ArrayList<String[]>();
	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	/** SMS invitations to phones without an account: phone -> last text sent. */
	private final Map<String, String> invitations = new LinkedHashMap<String, String>();
	private int nextRequestId = 5001, nextCardId = 7001;

	private FriendApi(State st) {
		this.st = st;
		JsonObject seed = State.seed("seed-friends.json");
		if (seed.has("profiles"))
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("profiles").entrySet()) {
				User u = st.userById(e.getKey());
				if (u != null)
					for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet())
						u.set(f.getKey(), f.getValue().getAsString());
			}
		if (seed.has("friends"))
			for (JsonElement e : seed.getAsJsonArray("friends"))
				befriend(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
		if (seed.has("requests"))
			for (JsonElement e : seed.getAsJsonArray("requests")) {
				JsonObject o = e.getAsJsonObject();
				Request q = addRequest(o.get("shenQingRenYongHuId").getAsString(),
						o.get("beiShenQingRenYongHuId").getAsString(), o.get("neiRong").getAsString());
				q.time = time(o, q.time);
			}
		if (seed.has("cards"))
			for (JsonElement e : seed.getAsJsonArray("cards")) {
				JsonObject o = e.getAsJsonObject();
				Card c = addCard(o.get("tuiJianRenId").getAsString(), o.get("haoYouYongHuId").getAsString(),
						o.get("muBiaoRenId").getAsString(), o.get("tuiJianLeiXing").getAsString());
				c.time = time(o, c.time);
			}
	}

	public static void register(GatewayServer s) {
		FriendApi a = new FriendApi(s.state);
		synchronized (BY_STATE) {
			BY_STATE.put(s.state, a);
		}
		s.add("xinDePengYouLieBiao", a::xinDePengYouLieBiao);
		s.add("jieShouChengWeiHaoYou", a::jieShouChengWeiHaoYou);
		s.add("shanChuHaoYouShenQing", a::shanChuHaoYouShenQing);
		s.add("shenQingJiaWeiHaoYou", a::shenQingJiaWeiHaoYou);
		s.add("tianJiaHaoYouHuoQuFaSongNeiRong", a::tianJiaHaoYouHuoQuFaSongNeiRong);
		s.add("shouJiLianXiRenLieBiao", a::shouJiLianXiRenLieBiao);
		s.add("yaoQingShouJiLianXiRen", a::yaoQingShouJiLianXiRen);
		s.add("haoYouXiangQing", a::haoYouXiangQing);
		s.add("panDuanShiFouWeiHaoYou", a::panDuanShiFouWeiHaoYou);
		s.add("shanChuHaoYou", a::shanChuHaoYou);
		s.add("tuiJianXiaoXiYongHuXiangQing", a::tuiJianXiaoXiYongHuXiangQing);
		s.add("muBiaoRenJieShouTuiJian", a::muBiaoRenJieShouTuiJian);
		s.add("muBiaoRenHuLueTuiJian", a::muBiaoRenHuLueTuiJian);
		s.add("xuanZeLianXiRenLieBiao", a::xuanZeLianXiRenLieBiao);
		s.add("baHaoYouTuiJianGeiPengYou", a::baHaoYouTuiJianGeiPengYou);
	}

	/** The friend state of this server's run (for the other areas' endpoints and for tests). */
	public static FriendApi of(GatewayServer s) {
		synchronized (BY_STATE) {
			return BY_STATE.get(s.state);
		}
	}

	// ---- state, as the other areas may read it ----

	public synchronized boolean areFriends(String a, String b) {
		for (String[] f : friendships)
			if ((f[0].equals(a) && f[1].equals(b)) || (f[0].equals(b) && f[1].equals(a)))
				return true;
		return false;
	}

	/** Ids of a user's friends, oldest friendship first. */
	public synchronized List<String> friendsOf(String id) {
		List<String> out = new ArrayList<String>();
		for (String[] f : friendships)
			if (f[0].equals(id))
				out.add(f[1]);
			else if (f[1].equals(id))
				out.add(f[0]);
		return out;
	}

	/** Requests to this user that are not yet accepted. */
	public synchronized int pendingRequestsTo(String id) {
		int n = 0;
		for (Request q : requests)
			if (q.to.equals(id) && !areFriends(q.from, q.to))
				n++;
		return n;
	}

	/** The last invitation text sent by SMS to this phone, null when none. */
	public synchronized String invitationTo(String phone) {
		return invitations.get(digits(phone));
	}

	// ---- endpoints ----

	/** yongHuId, dangQianYeMa, meiYeShuLiang -> list of the requests to the user, newest first. */
	synchronized JsonObject xinDePengYouLieBiao(Req r) {
		User me = st.userById(r.param("yongHuId", ""));
		if (me == null)
			return reply("-3", "该用户不存在");
		List<Request> mine = new ArrayList<Request>();
		for (Request q : requests)
			if (q.to.equals(me.id))
				mine.add(0, q);
		JsonObject out = GatewayServer.ok("获取成功");
		for (Request q : page(mine, r)) {
			User from = st.userById(q.from);
			JsonObject o = new JsonObject();
			o.addProperty("liaoTianHaoYouShenQingId", q.id);
			o.addProperty("yongHuId", q.from);
			o.addProperty("xianShiMing", name(from));
			o.addProperty("touXiangUrl", from.get("touXiangUrl"));
			o.addProperty("haoYouBiaoZhi", flag(me.id, q.from));
			JsonArray texts = new JsonArray();
			for (String t : q.texts) {
				JsonObject n = new JsonObject();
				n.addProperty("neiRong", t);
				texts.add(n);
			}
			o.add("neiRongList", texts);
			out.getAsJsonArray("list").add(o);
		}
		return out;
	}

	/** liaoTianHaoYouShenQingId: the receiver accepts; the two become friends. */
	synchronized JsonObject jieShouChengWeiHaoYou(Req r) {
		Request q = request(r.param("liaoTianHaoYouShenQingId", ""));
		if (q == null)
			return reply("-3", "该好友申请不存在");
		befriend(q.from, q.to);
		return GatewayServer.ok("已成为好友");
	}

	/** liaoTianHaoYouShenQingId, yongHuId (the receiver): the request is deleted. */
	synchronized JsonObject shanChuHaoYouShenQing(Req r) {
		Request q = request(r.param("liaoTianHaoYouShenQingId", ""));
		if (q == null || !q.to.equals(r.param("yongHuId")))
			return reply("-3", "该好友申请不存在");
		requests.remove(q);
		return GatewayServer.ok("已删除好友申请");
	}

	/** shenQingRenYongHuId, beiShenQingRenYongHuId, neiRong (may be absent). */
	synchronized JsonObject shenQingJiaWeiHaoYou(Req r) {
		User from = st.userById(r.param("shenQingRenYongHuId", ""));
		User to = st.userById(r.param("beiShenQingRenYongHuId", ""));
		if (from == null || to == null)
			return reply("-3", "该用户不存在");
		JsonObject refused = refuseRequest(from, to);
		if (refused != null)
			return refused;
		addRequest(from.id, to.id, r.param("neiRong", ""));
		return GatewayServer.ok("好友申请已发送");
	}

	/** yongHuId -> neiRong: the text that invites someone to the app. */
	synchronized JsonObject tianJiaHaoYouHuoQuFaSongNeiRong(Req r) {
		User me = st.userById(r.param("yongHuId", ""));
		if (me == null)
			return reply("-3", "该用户不存在");
		JsonObject out = GatewayServer.ok("获取成功");
		out.addProperty("neiRong", "我是" + name(me) + "，我在用壹家教课堂，手机号" + me.phone
				+ "，快来加我为好友吧！下载：http://share.example/index.html");
		return out;
	}

	/**
	 * yongHuId, shouJiHaoMas (comma-joined) -> one entry a phone, in their order: biaoZhi "0" no
	 * account, "1" an account that is not a friend, "2" a friend; yongHuId and touXiangUrl of the account.
	 */
	synchronized JsonObject shouJiLianXiRenLieBiao(Req r) {
		User me = st.userById(r.param("yongHuId", ""));
		if (me == null)
			return reply("-3", "该用户不存在");
		JsonObject out = GatewayServer.ok("获取成功");
		for (String phone : r.param("shouJiHaoMas", "").split(",")) {
			if (phone.trim().isEmpty())
				continue;
			User u = userByPhone(phone);
			JsonObject o = new JsonObject();
			o.addProperty("biaoZhi", u == null ? "0" : areFriends(me.id, u.id) ? "2" : "1");
			o.addProperty("yongHuId", u == null ? "" : u.id);
			o.addProperty("touXiangUrl", u == null ? "" : u.get("touXiangUrl"));
			out.getAsJsonArray("list").add(o);
		}
		return out;
	}

	/**
	 * yongHuId, shouJiHaoMa, yaoQingNeiRong: a phone with an account gets a friend request, any
	 * other phone an SMS invitation.
	 */
	synchronized JsonObject yaoQingShouJiLianXiRen(Req r) {
		User me = st.userById(r.param("yongHuId", ""));
		if (me == null)
			return reply("-3", "该用户不存在");
		String phone = digits(r.param("shouJiHaoMa", ""));
		if (!AccountApi.isPhone(phone))
			return reply("-2", "请输入正确的手机号码");
		String text = r.param("yaoQingNeiRong", "").trim();
		User u = userByPhone(phone);
		if (u == null) {
			invitations.put(phone, text);
			System.out.println("SMS to " + phone + ": " + text);
			return GatewayServer.ok("邀请短信已发送");
		}
		JsonObject refused = refuseRequest(me, u);
		if (refused != null)
			return refused;
		addRequest(me.id, u.id, text);
		return GatewayServer.ok("好友申请已发送");
	}

	/** haoYouYongHuId -> the user's card. */
	synchronized JsonObject haoYouXiangQing(Req r) {
		User u = st.userById(r.param("haoYouYongHuId", ""));
		if (u == null)
			return reply("-3", "该用户不存在");
		return card(u);
	}

	/** yongHuId, qiTaYongHuId -> haoYouBiaoZhi "1" friends, "0" not. */
	synchronized JsonObject panDuanShiFouWeiHaoYou(Req r) {
		User me = st.userById(r.param("yongHuId", ""));
		User other = st.userById(r.param("qiTaYongHuId", ""));
		if (me == null || other == null)
			return reply("-3", "该用户不存在");
		JsonObject out = GatewayServer.ok("获取成功");
		out.addProperty("haoYouBiaoZhi", flag(me.id, other.id));
		return out;
	}

	/** yongHuId, haoYouYongHuId: the friendship ends for both. */
	synchronized JsonObject shanChuHaoYou(Req r) {
		String me = r.param("yongHuId", ""), other = r.param("haoYouYongHuId", "");
		if (!areFriends(me, other))
			return reply("-2", "对方不是您的好友");
		for (Iterator<String[]> it = friendships.iterator(); it.hasNext();) {
			String[] f = it.next();
			if ((f[0].equals(me) && f[1].equals(other)) || (f[0].equals(other) && f[1].equals(me)))
				it.remove();
		}
		return GatewayServer.ok("已删除好友");
	}

	/**
	 * yongHuId (who looks: the target or the recommender), tuiJianId -> the card of the recommended
	 * friend, with haoYouBiaoZhi for the one who looks and guoQiZhuangTai "1" once expired.
	 */
	synchronized JsonObject tuiJianXiaoXiYongHuXiangQing(Req r) {
		Card c = cards.get(r.param("tuiJianId", ""));
		String me = r.param("yongHuId", "");
		if (c == null || !(me.equals(c.to) || me.equals(c.from)))
			return reply("-3", "该推荐已不存在");
		JsonObject out = card(st.userById(c.friend));
		out.addProperty("haoYouBiaoZhi", flag(me, c.friend));
		out.addProperty("guoQiZhuangTai", expired(c) ? "1" : "0");
		return out;
	}

	/** tuiJianId: the target accepts a card of type "1"; the target and the friend become friends. */
	synchronized JsonObject muBiaoRenJieShouTuiJian(Req r) {
		Card c = cards.get(r.param("tuiJianId", ""));
		if (c == null)
			return reply("-3", "该推荐已不存在");
		if (expired(c))
			return reply("-4", "推荐已过期");
		if (!"1".equals(c.type))
			return reply("-2", "请先申请加为好友");
		befriend(c.to, c.friend);
		return GatewayServer.ok("已成为好友");
	}

	/** tuiJianId: the target ignores the card; it is gone. */
	synchronized JsonObject muBiaoRenHuLueTuiJian(Req r) {
		if (cards.remove(r.param("tuiJianId", "")) == null)
			return reply("-3", "该推荐已不存在");
		return GatewayServer.ok("已忽略");
	}

	/** yongHuId, beiTuiJianRenId -> the user's friends to choose from (the app leaves out the recommended one). */
	synchronized JsonObject xuanZeLianXiRenLieBiao(Req r) {
		User me = st.userById(r.param("yongHuId", ""));
		if (me == null)
			return reply("-3", "该用户不存在");
		JsonObject out = GatewayServer.ok("获取成功");
		for (String id : friendsOf(me.id)) {
			User u = st.userById(id);
			JsonObject o = new JsonObject();
			o.addProperty("haoYouYongHuId", u.id);
			o.addProperty("xianShiMing", name(u));
			o.addProperty("touXiangUrl", u.get("touXiangUrl"));
			out.getAsJsonArray("list").add(o);
		}
		return out;
	}

	/**
	 * yongHuId, haoYouYongHuId (the friend recommended), tuiJianMuBiaoRenIds (comma-joined friends
	 * to recommend him to) -> a name card of type "1" for each: tuiJianId (comma-joined), the
	 * recommended friend's haoYouYongHuId, xianShiMing, touXiangUrl.
	 */
	synchronized JsonObject baHaoYouTuiJianGeiPengYou(Req r) {
		String me = r.param("yongHuId", ""), friend = r.param("haoYouYongHuId", "");
		if (!areFriends(me, friend))
			return reply("-2", "对方不是您的好友");
		List<String> targets = new ArrayList<String>();
		for (String t : r.param("tuiJianMuBiaoRenIds", "").split(","))
			if (!t.trim().isEmpty())
				targets.add(t.trim());
		if (targets.isEmpty())
			return reply("-2", "请选择联系人");
		for (String t : targets) {
			if (t.equals(friend) || !areFriends(me, t))
				return reply("-2", "只能推荐给您的其他好友");
			if (areFriends(t, friend))
				return reply("-5", name(st.userById(t)) + "已经是" + name(st.userById(friend)) + "的好友");
		}
		StringBuilder ids = new StringBuilder();
		for (String t : targets)
			ids.append(ids.length() == 0 ? "" : ",").append(addCard(me, friend, t, "1").id);
		User u = st.userById(friend);
		JsonObject out = GatewayServer.reply("1", "推荐成功");
		out.addProperty("tuiJianId", ids.toString());
		out.addProperty("tuiJianLeiXing", "1");
		out.addProperty("haoYouYongHuId", u.id);
		out.addProperty("xianShiMing", name(u));
		out.addProperty("touXiangUrl", u.get("touXiangUrl"));
		out.addProperty("tuiJianMuBiaoRenIds", String.join(",", targets));
		return out;
	}

	// ---- helpers ----

	private JsonObject refuseRequest(User from, User to) {
		if (from.id.equals(to.id))
			return reply("-2", "不能添加自己为好友");
		if (areFriends(from.id, to.id))
			return reply("-5", "对方已是您的好友");
		return null;
	}

	/** A new request, or the text added to the open one from the same user (then it is the newest). */
	private Request addRequest(String from, String to, String text) {
		Request q = null;
		for (Request x : requests)
			if (x.from.equals(from) && x.to.equals(to))
				q = x;
		if (q == null) {
			q = new Request();
			q.id = String.valueOf(nextRequestId++);
			q.from = from;
			q.to = to;
		} else {
			requests.remove(q);
		}
		if (!text.isEmpty())
			q.texts.add(0, text);
		q.time = System.currentTimeMillis();
		requests.add(q);
		return q;
	}

	private Card addCard(String from, String friend, String to, String type) {
		Card c = new Card();
		c.id = String.valueOf(nextCardId++);
		c.from = from;
		c.friend = friend;
		c.to = to;
		c.type = type;
		c.time = System.currentTimeMillis();
		cards.put(c.id, c);
		return c;
	}

	private void befriend(String a, String b) {
		if (!areFriends(a, b))
			friendships.add(new String[] { a, b });
	}

	private Request request(String id) {
		for (Request q : requests)
			if (q.id.equals(id))
				return q;
		return null;
	}

	private String flag(String a, String b) {
		return areFriends(a, b) ? "1" : "0";
	}

	private static boolean expired(Card c) {
		return System.currentTimeMillis() - c.time > CARD_DAYS_MS;
	}

	/** A user's card as haoYouXiangQing gives it. */
	private JsonObject card(User u) {
		JsonObject o = GatewayServer.reply("1", "获取成功");
		o.addProperty("yongHuId", u.id);
		o.addProperty("xianShiMing", name(u));
		o.addProperty("zhenShiXingMing", u.get("zhenShiXingMin"));
		o.addProperty("niCheng", u.get("niCheng"));
		o.addProperty("touXiangUrl", u.get("touXiangUrl"));
		o.addProperty("dianHua", u.phone);
		o.addProperty("changYongDiZhi", u.get("changYongDiZhi"));
		o.addProperty("laoShiZhuYeFangWenBiaoZhi", "2".equals(u.get("leiXing")) ? "1" : "0");
		boolean manager = "4".equals(u.get("leiXing"));
		o.addProperty("keTangZhuYeFangWenBiaoZhi", manager ? "1" : "0");
		o.addProperty("keTangId", manager ? u.id : "");
		return o;
	}

	/** The name others see: the real name, else the nickname, else the phone. */
	static String name(User u) {
		if (!u.get("zhenShiXingMin").isEmpty())
			return u.get("zhenShiXingMin");
		return u.get("niCheng").isEmpty() ? u.phone : u.get("niCheng");
	}

	private User userByPhone(String phone) {
		String d = digits(phone);
		for (User u : st.users)
			if (u.phone != null && digits(u.phone).equals(d))
				return u;
		return null;
	}

	/** The digits of a phone number, without a leading country code 86. */
	static String digits(String phone) {
		String d = phone == null ? "" : phone.replaceAll("\\D", "");
		return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
	}

	private static <T> List<T> page(List<T> all, Req r) {
		int page = Math.max(1, intParam(r, "dangQianYeMa", 1)), size = Math.max(1, intParam(r, "meiYeShuLiang", 20));
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int intParam(Req r, String name, int def) {
		try {
			return Integer.parseInt(r.param(name, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long time(JsonObject o, long def) {
		if (!o.has("chuangJianShiJian"))
			return def;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.get("chuangJianShiJian").getAsString()).getTime();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
	}

}
