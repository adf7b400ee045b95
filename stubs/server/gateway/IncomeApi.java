// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the classroom income endpoints (summary and the rows of a period). The income rows are what
// students' used orders brought in (seeded, dated relative to the day the server starts).
//
// Codes: "1" ok; "-2" bad dates; "-4" no such classroom.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IncomeApi {
	private final State st;
	private final Wallets ws;

	private IncomeApi(State st, Wallets ws) {
		this.st = st;
		this.ws = ws;
	}

	static void register(GatewayServer s, Wallets ws) {
		IncomeApi a = new IncomeApi(s.state, ws);
		s.add("keTangShouRu", a::keTangShouRu);
		s.add("keTangShouRuMingXi", a::keTangShouRuMingXi);
	}

	/**
	 * keTangId, kaiShiShiJian, jieShuShiJian ("yyyy-M-d", end excluded), dangQianYeMa, meiYeShuLiang
	 * -> list[0] {jinRiYuYueShu, jinRiYingShou (of the period), zongYuE, keYongYuE, jinQiTianShouRu
	 * (last 7 days), jinSanShiTianTianShouRu (last 30 days), leiJiShouRu, changDiShouRuMingXiList}.
	 */
	JsonObject keTangShouRu(Req r) {
		JsonObject o = period(r);
		if (!"1".equals(o.get("code").getAsString()))
			return o;
		Wallets.Wallet w = ws.wallet(r.param("keTangId").trim());
		JsonObject item = o.getAsJsonArray("list").get(0).getAsJsonObject();
		item.addProperty("zongYuE", Wallets.yuan(w.balance + w.pending));
		item.addProperty("keYongYuE", Wallets.yuan(w.balance));
		item.addProperty("jinQiTianShouRu", Wallets.yuan(sumSince(w, 7)));
		item.addProperty("jinSanShiTianTianShouRu", Wallets.yuan(sumSince(w, 30)));
		item.addProperty("leiJiShouRu", Wallets.yuan(sumSince(w, -1)));
		return o;
	}

	/** As keTangShouRu, with only jinRiYuYueShu, jinRiYingShou and changDiShouRuMingXiList. */
	JsonObject keTangShouRuMingXi(Req r) {
		return period(r);
	}

	/** The rows of the period (newest first, paged) with their count and sum. */
	private JsonObject period(Req r) {
		String id = r.param("keTangId", "").trim();
		if (st.userById(id) == null)
			return reply("-4", "该课堂不存在");
		Date start = Wallets.day(r.param("kaiShiShiJian")), end = Wallets.day(r.param("jieShuShiJian"));
		if (start == null || end == null)
			return reply("-2", "时间格式不正确");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		long sum = 0;
		for (JsonObject row : ws.wallet(id).income) {
			Date t = Wallets.time(Wallets.str(row, "riQi"));
			if (t != null && !t.before(start) && t.before(end)) {
				rows.add(row);
				sum += Wallets.fen(Wallets.str(row, "benCiShouRu"));
			}
		}
		rows.sort((a, b) -> Wallets.str(b, "riQi").compareTo(Wallets.str(a, "riQi")));
		int size = Math.max(1, WalletApi.parseInt(r.param("meiYeShuLiang"), 10));
		int from = (Math.max(1, WalletApi.parseInt(r.param("dangQianYeMa"), 1)) - 1) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++)
			page.add(rows.get(i).deepCopy());
		JsonObject item = new JsonObject();
		item.addProperty("jinRiYuYueShu", String.valueOf(rows.size()));
		item.addProperty("jinRiYingShou", Wallets.yuan(sum));
		item.add("changDiShouRuMingXiList", page);
		return GatewayServer.okList("获取成功", item);
	}

	/** Income of the last n days (today included); all of it for n < 0. */
	private static long sumSince(Wallets.Wallet w, int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1 - days);
		long sum = 0;
		for (JsonObject row : w.income) {
			Date t = Wallets.time(Wallets.str(row, "riQi"));
			if (days < 0 || (t != null && !t.before(c.getTime())))
				sum += Wallets.fen(Wallets.str(row, "benCiShouRu"));
		}
		return sum;
	}
}
