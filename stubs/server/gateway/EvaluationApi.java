// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the evaluation endpoints: a classroom's reviews (summary, filter by type,
// pages) and the classroom's replies to them, and a teacher's ratings. The
// reviews are written by students and parents, so they come from
// seed-evaluations.json; replies are kept in memory.
//
// Codes: "1" ok; "-2" bad input (no such classroom/teacher/review, empty reply).
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EvaluationApi {
	private static final String[] CLASSROOM_CRITERIA = { "miaoShuXiangFuPingJia", "fuWuTaiDuPingJia", "xiangYingSuDuPingJia" };
	private static final String[] TEACHER_CRITERIA = { "miaoShuXiangFuPingJia", "jiaoXueTaiDuPingJia", "xiangYingSuDuPingJia" };

	private final State st;
	/** keTangId -> reviews, laoShi id -> {dengJiMingCheng, pingJia[]}; replies are added here. */
	private final JsonObject keTang, laoShi;
	private int nextReplyId = 1;

	private EvaluationApi(State st, JsonObject seed) {
		this.st = st;
		keTang = seed.getAsJsonObject("keTang");
		laoShi = seed.getAsJsonObject("laoShi");
	}

	public static void register(GatewayServer s) {
		EvaluationApi a = new EvaluationApi(s.state, State.seed("seed-evaluations.json"));
		s.add("huoQuKeTangGengDuPingJia", a::huoQuKeTangGengDuPingJia);
		s.add("keTangDuanHuiFuPingJia", a::keTangDuanHuiFuPingJia);
		s.add("huoQuLaoShiZhuYeGengDuoPingJia", a::huoQuLaoShiZhuYeGengDuoPingJia);
	}


	private boolean isUser(String id, String leiXing) {
		User u = id == null ? null : st.userById(id.trim());
		return u != null && leiXing.equals(u.get("leiXing"));
	}

	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	/**
	 * Puts the summary of all reviews into out: the average score (digits decimals), the
	 * criteria averages, the count of each type and the total, and gives the reviews of the
	 * asked type (pingJiaLeiXing 1/2/3, else all), newest first, on the asked page.
	 */
	private static List<JsonObject> summarize(JsonArray reviews, String[] criteria, int digits, Req r, JsonObject out) {
		double[] sums = new double[criteria.length];
		int[] types = new int[4];
		List<JsonObject> wanted = new ArrayList<JsonObject>();
		String type = r.param("pingJiaLeiXing", "0");
		for (JsonElement e : reviews) {
			JsonObject o = e.getAsJsonObject();
			for (int i = 0; i < criteria.length; i++)
				sums[i] += Double.parseDouble(s(o, criteria[i]));
			types[OrderApi.number(s(o, "pingJiaLeiXing"), 0)]++;
			if (type.equals("0") || type.equals(s(o, "pingJiaLeiXing")))
				wanted.add(o);
		}
		int n = reviews.size();
		double all = 0;
		for (int i = 0; i < criteria.length; i++) {
			all += sums[i];
			out.addProperty(criteria[i], n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sums[i] / n));
		}
		out.addProperty("pingJiaFenShu", n == 0 ? "0" : String.format(Locale.ROOT, "%." + digits + "f", all / n / criteria.length));
		out.addProperty("zongPingJiaShu", String.valueOf(n));
		out.addProperty("haoPingShu", String.valueOf(types[1]));
		out.addProperty("zhongPingShu", String.valueOf(types[2]));
		out.addProperty("chaPingShu", String.valueOf(types[3]));
		wanted.sort((a, b) -> s(b, "chuangJianShiJian").compareTo(s(a, "chuangJianShiJian")));
		int page = Math.max(1, OrderApi.number(r.param("dangQianYeMa", ""), 1));
		int size = Math.max(1, OrderApi.number(r.param("meiYeShuLiang", ""), 8));
		return wanted.subList(Math.min(wanted.size(), (page - 1) * size), Math.min(wanted.size(), page * size));
	}

	/**
	 * keTangId, dangQianYeMa, meiYeShuLiang, pingJiaLeiXing -> list[0] = the summary and
	 * pingLunList[] (each with keTangMing and keTangPingJiaHuiFuList[]).
	 */
	JsonObject huoQuKeTangGengDuPingJia(Req r) {
		String keTangId = r.param("keTangId", "").trim();
		if (!isUser(keTangId, "4"))
			return reply("-2", "课堂不存在");
		User manager = st.userById(keTangId);
		String keTangMing = manager.get("keTangMing").isEmpty() ? manager.get("niCheng") : manager.get("keTangMing");
		JsonArray reviews = keTang.has(keTangId) ? keTang.getAsJsonArray(keTangId) : new JsonArray();
		JsonObject out = new JsonObject();
		JsonArray list = new JsonArray();
		for (JsonObject o : summarize(reviews, CLASSROOM_CRITERIA, 1, r, out)) {
			JsonObject p = o.deepCopy();
			p.remove("huiFu");
			p.addProperty("keTangMing", keTangMing);
			JsonArray replies = new JsonArray();
			for (JsonElement h : o.getAsJsonArray("huiFu")) {
				JsonObject reply = h.getAsJsonObject().deepCopy();
				if (!reply.has("pingJiaHuiFuId"))
					reply.addProperty("pingJiaHuiFuId", s(o, "pingJiaId") + "-" + replies.size());
				replies.add(reply);
			}
			p.add("keTangPingJiaHuiFuList", replies);
			list.add(p);
		}
		out.add("pingLunList", list);
		return GatewayServer.okList("获取成功", out);
	}

	/** pingJiaId, neiRong: the classroom's reply ("回复"), kept with the review. */
	JsonObject keTangDuanHuiFuPingJia(Req r) {
		String id = r.param("pingJiaId", "");
		String text = r.param("neiRong", "").trim();
		if (text.isEmpty())
			return reply("-2", "回复内容不能为空");
		for (java.util.Map.Entry<String, JsonElement> room : keTang.entrySet())
			for (JsonElement e : room.getValue().getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				if (!s(o, "pingJiaId").equals(id))
					continue;
				JsonObject reply = new JsonObject();
				reply.addProperty("leiXing", "回复");
				reply.addProperty("chuangJianShiJian", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
				reply.addProperty("neiRong", text);
				reply.addProperty("pingJiaHuiFuId", "HF" + (nextReplyId++));
				o.getAsJsonArray("huiFu").add(reply);
				return GatewayServer.ok("回复成功");
			}
		return reply("-2", "评价不存在");
	}

	/**
	 * laoShiId, dangQianYeMa, meiYeShuLiang, pingJiaLeiXing -> list[0] = the summary (score with
	 * three decimals), dengJiMingCheng and pingLunList[] with laoShiPingJiaHuiFuList[] and their
	 * laoShiPingJiaHuiFuTuPianList[].
	 */
	JsonObject huoQuLaoShiZhuYeGengDuoPingJia(Req r) {
		String laoShiId = r.param("laoShiId", "").trim();
		if (!isUser(laoShiId, "2"))
			return reply("-2", "老师不存在");
		JsonObject teacher = laoShi.has(laoShiId) ? laoShi.getAsJsonObject(laoShiId) : new JsonObject();
		JsonArray reviews = teacher.has("pingJia") ? teacher.getAsJsonArray("pingJia") : new JsonArray();
		JsonObject out = new JsonObject();
		out.addProperty("dengJiMingCheng", teacher.has("dengJiMingCheng") ? s(teacher, "dengJiMingCheng") : "");
		JsonArray list = new JsonArray();
		for (JsonObject o : summarize(reviews, TEACHER_CRITERIA, 3, r, out)) {
			JsonObject p = o.deepCopy();
			p.remove("huiFu");
			JsonArray replies = new JsonArray();
			for (JsonElement h : o.getAsJsonArray("huiFu")) {
				JsonObject src = h.getAsJsonObject(), reply = new JsonObject();
				reply.addProperty("huiFuLeiXing", s(src, "huiFuLeiXing"));
				reply.addProperty("neiRong", s(src, "neiRong"));
				JsonArray pictures = new JsonArray();
				for (JsonElement url : src.getAsJsonArray("tuPian")) {
					JsonObject picture = new JsonObject();
					picture.addProperty("tuPianUrl", url.getAsString());
					pictures.add(picture);
				}
				reply.add("laoShiPingJiaHuiFuTuPianList", pictures);
				replies.add(reply);
			}
			p.add("laoShiPingJiaHuiFuList", replies);
			list.add(p);
		}
		out.add("pingLunList", list);
		return GatewayServer.okList("获取成功", out);
	}
}
