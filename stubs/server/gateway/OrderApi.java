// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the classroom's order endpoints (a day's orders by usage status, confirming
// an order's use with the customer's usage code) and the after-class tracking
// of an order. The orders are placed by students and parents, so they come
// from seed-orders.json; days there count from the day the server starts.
//
// Codes: "1" ok; "-2" bad input (no such classroom/order, no time span);
// "-3" wrong usage code; "-4" the order can't be confirmed (used, expired).
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderApi {
	/** shiYongZhuangTai as the order tabs send it. */
	static final int UNUSED = 0, USED = 1, ALL = 2;
	private static final Pattern TIME = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})[ :](\\d{1,2}):(\\d{1,2}):(\\d{1,2})");

	/** One lesson time of an order. */
	static class Order {
		String keTangId, dingDanId, id, shiDuan, xiaDanShiJian, xiaDanRenXingMing, shiYongRenYongHuId,
				shiYongRenDianHuaHaoMa, benCiFeiYong, shiYongMa;
		LocalDate day;
		boolean used;

		LocalDateTime start() {
			return day.atTime(Integer.parseInt(shiDuan.substring(0, 2)), Integer.parseInt(shiDuan.substring(3, 5)));
		}

		String zhuangTai(LocalDate today) {
			return used ? "已使用" : day.isBefore(today) ? "已过期" : "未使用";
		}
	}

	private final State st;
	private final LocalDate today = LocalDate.now();
	private final List<Order> orders = new ArrayList<Order>();
	/** dingDanId -> tracking notes. */
	private final Map<String, JsonArray> tracking = new LinkedHashMap<String, JsonArray>();

	private OrderApi(State st, JsonObject seed) {
		this.st = st;
		for (JsonElement e : seed.getAsJsonArray("dingDan")) {
			JsonObject o = e.getAsJsonObject();
			Order d = new Order();
			d.keTangId = o.get("keTangId").getAsString();
			d.dingDanId = o.get("dingDanId").getAsString();
			d.id = o.get("dingDanShangKeShiJianId").getAsString();
			d.day = today.plusDays(o.get("tianShu").getAsInt());
			d.shiDuan = o.get("shiDuan").getAsString();
			d.xiaDanShiJian = today.plusDays(o.get("xiaDanTianShu").getAsInt()) + " " + o.get("xiaDanShiKe").getAsString();
			d.xiaDanRenXingMing = o.get("xiaDanRenXingMing").getAsString();
			d.shiYongRenYongHuId = o.get("shiYongRenYongHuId").getAsString();
			d.shiYongRenDianHuaHaoMa = o.get("shiYongRenDianHuaHaoMa").getAsString();
			d.benCiFeiYong = o.get("benCiFeiYong").getAsString();
			d.shiYongMa = o.get("shiYongMa").getAsString();
			d.used = o.get("yiShiYong").getAsBoolean();
			orders.add(d);
		}
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("keHouGenZong").entrySet()) {
			JsonArray notes = new JsonArray();
			for (JsonElement n : e.getValue().getAsJsonArray()) {
				JsonObject src = n.getAsJsonObject(), note = new JsonObject();
				note.addProperty("keHouGenZongId", src.get("keHouGenZongId").getAsString());
				note.addProperty("chuangJianShiJian", today.plusDays(src.get("tianShu").getAsInt()) + " " + src.get("shiKe").getAsString());
				note.addProperty("neiRong", src.get("neiRong").getAsString());
				notes.add(note);
			}
			tracking.put(e.getKey(), notes);
		}
	}

	public static void register(GatewayServer s) {
		OrderApi a = new OrderApi(s.state, State.seed("seed-orders.json"));
		s.add("huoQuKeTangDingDan", a::huoQuKeTangDingDan);
		s.add("keTangDingDanQueRenShiYong", a::keTangDingDanQueRenShiYong);
		s.add("laoShiHuoQuKeHouGenZong", a::laoShiHuoQuKeHouGenZong);
	}

	/** "2016-5-3:00:00:00" (as the app joins date and time) or "2016-05-03 00:00:00"; null when neither. */
	static LocalDateTime time(String s) {
		Matcher m = s == null ? null : TIME.matcher(s.trim());
		if (m == null || !m.matches())
			return null;
		int[] v = new int[6];
		for (int i = 0; i < 6; i++)
			v[i] = Integer.parseInt(m.group(i + 1));
		try {
			return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
		} catch (java.time.DateTimeException e) {
			return null;
		}
	}

	static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}


	private boolean isClassroom(String keTangId) {
		User u = keTangId == null ? null : st.userById(keTangId.trim());
		return u != null && "4".equals(u.get("leiXing"));
	}

	/**
	 * keTangId, kaiShiShiJian, jieShuShiJian, shiYongZhuangTai (0 unused, 1 used, 2 all),
	 * dangQianYeMa, meiYeShuLiang -> list[0] = {jinRiYuYueShu, jinRiYingShou (the classroom's
	 * bookings and takings of today), changDiDingDanList: the orders used in the span, by time}.
	 */
	JsonObject huoQuKeTangDingDan(Req r) {
		String keTangId = r.param("keTangId", "").trim();
		if (!isClassroom(keTangId))
			return reply("-2", "课堂不存在");
		LocalDateTime from = time(r.param("kaiShiShiJian")), to = time(r.param("jieShuShiJian"));
		if (from == null || to == null)
			return reply("-2", "请选择时间");
		int status = number(r.param("shiYongZhuangTai", ""), ALL);
		int page = Math.max(1, number(r.param("dangQianYeMa", ""), 1));
		int size = Math.max(1, number(r.param("meiYeShuLiang", ""), 8));
		List<Order> found = new ArrayList<Order>();
		int todays = 0;
		BigDecimal takings = BigDecimal.ZERO;
		for (Order d : orders) {
			if (!d.keTangId.equals(keTangId))
				continue;
			if (d.day.equals(today)) {
				todays++;
				takings = takings.add(new BigDecimal(d.benCiFeiYong));
			}
			String zhuangTai = d.zhuangTai(today);
			boolean wanted = status == ALL || status == UNUSED && zhuangTai.equals("未使用") || status == USED && d.used;
			if (wanted && !d.start().isBefore(from) && !d.start().isAfter(to))
				found.add(d);
		}
		found.sort((a, b) -> a.start().compareTo(b.start()));
		JsonArray rows = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
			Order d = found.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("dingDanShangKeShiJianId", d.id);
			o.addProperty("xiaDanShiJian", d.xiaDanShiJian);
			o.addProperty("xiaDanRenXingMing", d.xiaDanRenXingMing);
			o.addProperty("shiYongShiJian", d.day + " " + d.shiDuan);
			o.addProperty("shiYongRenDianHuaHaoMa", d.shiYongRenDianHuaHaoMa);
			o.addProperty("shiYongRenYongHuId", d.shiYongRenYongHuId);
			o.addProperty("zhuangTai", d.zhuangTai(today));
			o.addProperty("benCiFeiYong", d.benCiFeiYong);
			rows.add(o);
		}
		JsonObject day = new JsonObject();
		day.addProperty("jinRiYuYueShu", String.valueOf(todays));
		day.addProperty("jinRiYingShou", takings.setScale(2).toPlainString());
		day.add("changDiDingDanList", rows);
		return GatewayServer.okList("获取成功", day);
	}

	/** shiYongMa, dingDanShangKeShiJianId: the customer's code marks the order used. */
	JsonObject keTangDingDanQueRenShiYong(Req r) {
		Order d = null;
		for (Order o : orders)
			if (o.id.equals(r.param("dingDanShangKeShiJianId")))
				d = o;
		if (d == null)
			return reply("-2", "订单不存在");
		if (d.used)
			return reply("-4", "该订单已使用");
		if (d.day.isBefore(today))
			return reply("-4", "该订单已过期");
		if (!d.shiYongMa.equals(r.param("shiYongMa", "").trim()))
			return reply("-3", "使用码错误");
		d.used = true;
		return GatewayServer.ok("确认使用成功");
	}

	/** dingDanId -> list[] = {keHouGenZongId, chuangJianShiJian, neiRong}, oldest first. */
	JsonObject laoShiHuoQuKeHouGenZong(Req r) {
		String dingDanId = r.param("dingDanId", "");
		boolean known = false;
		for (Order o : orders)
			known |= o.dingDanId.equals(dingDanId);
		if (!known)
			return reply("-2", "订单不存在");
		JsonObject out = GatewayServer.ok("获取成功");
		if (tracking.containsKey(dingDanId))
			out.add("list", tracking.get(dingDanId).deepCopy());
		return out;
	}
}
