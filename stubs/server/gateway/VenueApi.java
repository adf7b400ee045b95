// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the venue endpoints (classroom/venue data, location, classroom settings,
// avatar and cover, album, the classroom home page, peer classrooms, the
// manager's profile). Classrooms by keTangId, seeded from /gateway/seed-venue.json.
//
// Codes: "1" ok; "-2" bad input (missing or malformed field, missing file);
// "-3" album full (60 photos); "-4" no such classroom, photo or manager.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class VenueApi {
	/** Most photos a classroom album holds. */
	public static final int ALBUM_LIMIT = 60;
	private static final Map<State, VenueApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<State, VenueApi>());

	private final GatewayServer server;
	private final State st;
	/** keTangId -> classroom: the seed's fields, xiangCe [{tuPianId, url}], pingLun [review]. */
	private final Map<String, JsonObject> rooms = new LinkedHashMap<String, JsonObject>();
	private int nextPhotoId = 1;

	private VenueApi(GatewayServer server) {
		this.server = server;
		this.st = server.state;
		JsonObject seed = State.seed("seed-venue.json");
		for (JsonElement e : seed.getAsJsonArray("classrooms")) {
			JsonObject room = e.getAsJsonObject().deepCopy();
			rooms.put(room.get("keTangId").getAsString(), room);
			nextPhotoId += room.getAsJsonArray("xiangCe").size();
		}
		for (Entry<String, JsonElement> m : seed.getAsJsonObject("managers").entrySet()) {
			User u = st.userById(m.getKey());
			if (u != null)
				for (Entry<String, JsonElement> f : m.getValue().getAsJsonObject().entrySet())
					u.set(f.getKey(), f.getValue().getAsString());
		}
	}

	public static void register(GatewayServer s) {
		VenueApi a = new VenueApi(s);
		BY_STATE.put(s.state, a);
		s.add("huoQuChangDiZiLiao", a::huoQuChangDiZiLiao);
		s.add("xiuGaiKeTangJiBenXingXi", a::xiuGaiKeTangJiBenXingXi);
		s.add("shangChuanKeTangTouXiang", a::shangChuanKeTangTouXiang);
		s.add("xiuGaiChangDiWeiZhi", a::xiuGaiChangDiWeiZhi);
		s.add("huoQuKeTangSheZhi", a::huoQuKeTangSheZhi);
		s.add("keTangSheZhi", a::keTangSheZhi);
		s.add("huoQuChangDiXiangCe", a::huoQuChangDiXiangCe);
		s.add("shangChuanKeTangXiangCeTuPian", a::shangChuanKeTangXiangCeTuPian);
		s.add("shanChuKeTangXiangCeTuPian", a::shanChuKeTangXiangCeTuPian);
		s.add("huoQuKeTangZhuYe", a::huoQuKeTangZhuYe);
		s.add("shangChuanKeTangBeiJingTu", a::shangChuanKeTangBeiJingTu);
		s.add("tongHangKeTangLieBiao", a::tongHangKeTangLieBiao);
		s.add("huoQuKeTangGuanLiYuanZiLiao", a::huoQuKeTangGuanLiYuanZiLiao);
		s.add("xiuGaiKeTangGuanLiYuanJiBenXingXi", a::xiuGaiKeTangGuanLiYuanJiBenXingXi);
		s.add("shangChuanKeTangGuanLiYuanTouXiang", a::shangChuanKeTangGuanLiYuanTouXiang);
	}

	/** The classroom with this keTangId in this server's state (a copy), null when none; for tests and other areas. */
	public static JsonObject classroom(GatewayServer s, String keTangId) {
		VenueApi a = BY_STATE.get(s.state);
		synchronized (s.state) {
			JsonObject room = a == null ? null : a.rooms.get(keTangId);
			return room == null ? null : room.deepCopy();
		}
	}


	private JsonObject room(Req r) {
		return rooms.get(r.param("keTangId", "").trim());
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The int value of s, null when s is not an integer. */
	private static Integer toInt(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Double toDouble(String s) {
		try {
			Double d = s == null ? null : Double.valueOf(s.trim());
			return d == null || d.isNaN() || d.isInfinite() ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A number as the app shows it: 80.0 -> "80", 80.50 -> "80.5". */
	private static String plain(double d) {
		return new BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString();
	}

	private static boolean validPosition(Double lat, Double lng) {
		return lat != null && lng != null && lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180;
	}

	/** Keeps the uploaded file part and returns its URL, null when the part is absent or empty. */
	private String keep(Req r, String part) {
		byte[] data = r.file(part);
		return data == null || data.length == 0 ? null : server.store(data, r.fileExt(part, "jpg"));
	}

	// ---- venue data ----

	/** keTangId -> list[0]: touXiangUrl, changDiMingCheng, changDiMianJi, kaiShi/jieShuYinYeShiJian, weiDu, jingDu (numbers). */
	JsonObject huoQuChangDiZiLiao(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		JsonObject o = new JsonObject();
		for (String k : new String[] { "touXiangUrl", "changDiMingCheng", "changDiMianJi", "kaiShiYinYeShiJian",
				"jieShuYinYeShiJian", "changDiWeiZhi" })
			o.addProperty(k, str(room, k));
		if (room.has("weiDu")) {
			o.add("weiDu", room.get("weiDu"));
			o.add("jingDu", room.get("jingDu"));
		}
		return GatewayServer.okList("获取成功", o);
	}

	/**
	 * keTangId, changDiMing, keTangMianJi, kaiShiYinYeShiJian, jieShuYinYeShiJian (hours 0-23, end
	 * after start), weiDu, jingDu; each field but keTangId may be left out and is then kept.
	 */
	JsonObject xiuGaiKeTangJiBenXingXi(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		String name = r.param("changDiMing");
		if (name != null && name.trim().isEmpty())
			return reply("-2", "场地名称不能为空");
		String areaParam = r.param("keTangMianJi");
		Integer area = toInt(areaParam);
		if (areaParam != null && (area == null || area <= 0))
			return reply("-2", "场地面积必须是大于0的整数");
		String startParam = r.param("kaiShiYinYeShiJian"), endParam = r.param("jieShuYinYeShiJian");
		Integer start = toInt(startParam), end = toInt(endParam);
		if (startParam != null || endParam != null) {
			if (start == null || end == null || start < 0 || end > 23)
				return reply("-2", "营业时间须为0到23点");
			if (end <= start)
				return reply("-2", "结束时间必须大于开始时间");
		}
		Double lat = toDouble(r.param("weiDu")), lng = toDouble(r.param("jingDu"));
		boolean position = r.param("weiDu") != null || r.param("jingDu") != null;
		if (position && !validPosition(lat, lng))
			return reply("-2", "经纬度不正确");
		if (name != null)
			room.addProperty("changDiMingCheng", name.trim());
		if (area != null)
			room.addProperty("changDiMianJi", String.valueOf(area));
		if (start != null) {
			room.addProperty("kaiShiYinYeShiJian", String.valueOf(start));
			room.addProperty("jieShuYinYeShiJian", String.valueOf(end));
		}
		if (position) {
			room.addProperty("weiDu", lat);
			room.addProperty("jingDu", lng);
		}
		return GatewayServer.ok("场地资料修改成功");
	}

	/** keTangId, touXiang (file). */
	JsonObject shangChuanKeTangTouXiang(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		String url = keep(r, "touXiang");
		if (url == null)
			return reply("-2", "请选择头像图片");
		room.addProperty("touXiangUrl", url);
		return GatewayServer.ok("头像上传成功");
	}

	/** keTangId, changDiWeiZhi (address), jingDu, weiDu. */
	JsonObject xiuGaiChangDiWeiZhi(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		String address = r.param("changDiWeiZhi", "").trim();
		if (address.isEmpty())
			return reply("-2", "场地地址不能为空");
		Double lat = toDouble(r.param("weiDu")), lng = toDouble(r.param("jingDu"));
		if (!validPosition(lat, lng))
			return reply("-2", "经纬度不正确");
		room.addProperty("changDiWeiZhi", address);
		room.addProperty("weiDu", lat);
		room.addProperty("jingDu", lng);
		return GatewayServer.ok("场地位置修改成功");
	}

	// ---- classroom settings ----

	/** keTangId -> list[0]: jiaoShiShuLiang, xueWeiShuLiang, jiaGe. */
	JsonObject huoQuKeTangSheZhi(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		JsonObject o = new JsonObject();
		o.addProperty("jiaoShiShuLiang", str(room, "jiaoShiShuLiang"));
		o.addProperty("xueWeiShuLiang", str(room, "xueWeiShuLiang"));
		o.addProperty("jiaGe", str(room, "jiaGe"));
		return GatewayServer.okList("获取成功", o);
	}

	/** keTangId, zongKeShiShu (rooms, at least 1), xueWeiShu (seats, at least 1), jiaGe (price per hour, not negative). */
	JsonObject keTangSheZhi(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		Integer rooms = toInt(r.param("zongKeShiShu")), seats = toInt(r.param("xueWeiShu"));
		Double price = toDouble(r.param("jiaGe"));
		if (rooms == null || rooms < 1)
			return reply("-2", "教室数量必须是大于0的整数");
		if (seats == null || seats < 1)
			return reply("-2", "学位数量必须是大于0的整数");
		if (price == null || price < 0)
			return reply("-2", "价格不能为负数");
		room.addProperty("jiaoShiShuLiang", String.valueOf(rooms));
		room.addProperty("xueWeiShuLiang", String.valueOf(seats));
		room.addProperty("jiaGe", plain(price));
		return GatewayServer.ok("课室设置成功");
	}

	// ---- album ----

	private static JsonObject albumItem(JsonObject photo, String urlKey) {
		JsonObject o = new JsonObject();
		o.addProperty("tuPianId", str(photo, "tuPianId"));
		o.addProperty(urlKey, str(photo, "url"));
		return o;
	}

	/** keTangId -> list[]: tuPianId, keTangTuPianUrl. */
	JsonObject huoQuChangDiXiangCe(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		JsonObject out = GatewayServer.ok("获取成功");
		for (JsonElement e : room.getAsJsonArray("xiangCe"))
			out.getAsJsonArray("list").add(albumItem(e.getAsJsonObject(), "keTangTuPianUrl"));
		return out;
	}

	/** keTangId, tuPian (file); at most ALBUM_LIMIT photos. */
	JsonObject shangChuanKeTangXiangCeTuPian(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		JsonArray album = room.getAsJsonArray("xiangCe");
		if (album.size() >= ALBUM_LIMIT)
			return reply("-3", "已达相册上限");
		String url = keep(r, "tuPian");
		if (url == null)
			return reply("-2", "请选择图片");
		JsonObject photo = new JsonObject();
		photo.addProperty("tuPianId", "TP" + (nextPhotoId++));
		photo.addProperty("url", url);
		album.add(photo);
		return GatewayServer.okList("添加场地图片成功", albumItem(photo, "keTangTuPianUrl"));
	}

	/** tuPianId of a photo of any classroom's album. */
	JsonObject shanChuKeTangXiangCeTuPian(Req r) {
		String id = r.param("tuPianId", "");
		for (JsonObject room : rooms.values()) {
			JsonArray album = room.getAsJsonArray("xiangCe");
			for (int i = 0; i < album.size(); i++)
				if (id.equals(str(album.get(i).getAsJsonObject(), "tuPianId"))) {
					album.remove(i);
					return GatewayServer.ok("删除课堂图片成功");
				}
		}
		return reply("-4", "图片不存在");
	}

	// ---- home page ----

	private static final String[] CRITERIA = { "miaoShuXiangFuPingJia", "fuWuTaiDuPingJia", "xiangYingSuDuPingJia" };

	private static String oneDecimal(double d) {
		return String.format(Locale.ROOT, "%.1f", d);
	}

	/**
	 * The classroom's reviews, newest first, with their summary (pingJiaFenShu, zongPingJiaShu and
	 * the three criteria averages): those of the evaluation endpoint (huoQuKeTangGengDuPingJia) when
	 * it knows the classroom, else the venue seed's own (the peer classrooms).
	 */
	private JsonObject reviews(JsonObject room) throws Exception {
		Endpoint evaluations = server.endpoints().get("huoQuKeTangGengDuPingJia");
		if (evaluations != null) {
			Req q = new Req("POST", "/onehour_gateway/huoQuKeTangGengDuPingJia", "huoQuKeTangGengDuPingJia");
			q.put("keTangId", str(room, "keTangId"));
			q.put("dangQianYeMa", "1");
			q.put("meiYeShuLiang", "10000");
			JsonObject out = (JsonObject) evaluations.handle(q);
			if ("1".equals(str(out, "code")))
				return out.getAsJsonArray("list").get(0).getAsJsonObject();
		}
		JsonArray own = room.getAsJsonArray("pingLun");
		JsonObject out = new JsonObject();
		double all = 0;
		for (String k : CRITERIA) {
			double sum = 0;
			for (JsonElement e : own)
				sum += Double.parseDouble(str(e.getAsJsonObject(), k));
			all += sum;
			out.addProperty(k, own.size() == 0 ? "0" : oneDecimal(sum / own.size()));
		}
		out.addProperty("pingJiaFenShu", own.size() == 0 ? "0" : oneDecimal(all / own.size() / CRITERIA.length));
		out.addProperty("zongPingJiaShu", String.valueOf(own.size()));
		List<JsonObject> sorted = new ArrayList<JsonObject>();
		for (JsonElement e : own)
			sorted.add(e.getAsJsonObject().deepCopy());
		sorted.sort((a, b) -> str(b, "chuangJianShiJian").compareTo(str(a, "chuangJianShiJian")));
		JsonArray list = new JsonArray();
		for (JsonObject p : sorted)
			list.add(p);
		out.add("pingLunList", list);
		return out;
	}

	private String phone(JsonObject room) {
		User manager = st.userById(str(room, "yongHuId"));
		return manager != null ? manager.phone : str(room, "dianHua");
	}

	/**
	 * keTangId, yongHuId (the viewer) -> list[0]: the page's data, the album
	 * (keTangXiangCeList [{tuPianId, tuPianUrl}]) and the reviews, newest first (pingLunList).
	 */
	JsonObject huoQuKeTangZhuYe(Req r) throws Exception {
		if (r.param("keTangId", "").isEmpty())
			return reply("-2", "缺少课堂编号");
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		JsonObject o = new JsonObject();
		o.addProperty("keTangId", str(room, "keTangId"));
		o.addProperty("yongHuId", str(room, "yongHuId"));
		o.addProperty("touXiangUrl", str(room, "touXiangUrl"));
		o.addProperty("beiJingTuUrl", str(room, "beiJingTuUrl"));
		o.addProperty("changDiMing", str(room, "changDiMingCheng"));
		o.addProperty("dianHua", phone(room));
		o.addProperty("jiaoShiShuLiang", str(room, "jiaoShiShuLiang"));
		o.addProperty("mianJi", str(room, "changDiMianJi"));
		o.addProperty("xueWeiShu", str(room, "xueWeiShuLiang"));
		o.addProperty("kaiShiYingYeShiJian", str(room, "kaiShiYinYeShiJian"));
		o.addProperty("jieShuYingYeShiJian", str(room, "jieShuYinYeShiJian"));
		o.addProperty("keTangDiZhi", str(room, "changDiWeiZhi"));
		o.addProperty("jingDu", str(room, "jingDu"));
		o.addProperty("weiDu", str(room, "weiDu"));
		o.addProperty("jiaGe", str(room, "jiaGe"));
		JsonObject reviews = reviews(room);
		for (String k : new String[] { "pingJiaFenShu", "zongPingJiaShu", "miaoShuXiangFuPingJia", "fuWuTaiDuPingJia",
				"xiangYingSuDuPingJia" })
			o.addProperty(k, str(reviews, k));
		JsonArray album = new JsonArray();
		for (JsonElement e : room.getAsJsonArray("xiangCe"))
			album.add(albumItem(e.getAsJsonObject(), "tuPianUrl"));
		o.add("keTangXiangCeList", album);
		JsonArray pingLun = new JsonArray();
		for (JsonElement e : reviews.getAsJsonArray("pingLunList")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			// the reviewer's avatar under both spellings the screens read
			String avatar = p.has("pingJiaRenTouXiangUrl") ? str(p, "pingJiaRenTouXiangUrl") : str(p, "pingJiaRenTouXingUrl");
			p.addProperty("pingJiaRenTouXiangUrl", avatar);
			p.addProperty("pingJiaRenTouXingUrl", avatar);
			if (!p.has("keTangMing"))
				p.addProperty("keTangMing", str(room, "changDiMingCheng"));
			pingLun.add(p);
		}
		o.add("pingLunList", pingLun);
		return GatewayServer.okList("获取成功", o);
	}

	/** keTangId, tuPian (file) -> list[0].beiJingTu: the new cover's URL. */
	JsonObject shangChuanKeTangBeiJingTu(Req r) {
		JsonObject room = room(r);
		if (room == null)
			return reply("-4", "课堂不存在");
		String url = keep(r, "tuPian");
		if (url == null)
			return reply("-2", "请选择封面图片");
		room.addProperty("beiJingTuUrl", url);
		JsonObject o = new JsonObject();
		o.addProperty("beiJingTu", url);
		return GatewayServer.okList("封面更换成功", o);
	}

	// ---- peer classrooms ----

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * keTangId (the asking classroom, left out), juLi (km), jingDu, weiDu (where the manager is),
	 * dangQianYeMa (from 1), meiYeShuLiang -> list[]: the other classrooms within juLi km, nearest first.
	 */
	JsonObject tongHangKeTangLieBiao(Req r) throws Exception {
		Double lat = toDouble(r.param("weiDu")), lng = toDouble(r.param("jingDu"));
		Double radius = toDouble(r.param("juLi"));
		if (!validPosition(lat, lng) || radius == null || radius < 0)
			return reply("-2", "位置或距离不正确");
		Integer page = toInt(r.param("dangQianYeMa")), size = toInt(r.param("meiYeShuLiang"));
		if (page == null || page < 1 || size == null || size < 1)
			return reply("-2", "页码不正确");
		String self = r.param("keTangId", "").trim();
		List<Object[]> near = new ArrayList<Object[]>();
		for (JsonObject room : rooms.values()) {
			if (str(room, "keTangId").equals(self) || !room.has("weiDu"))
				continue;
			double d = km(lat, lng, room.get("weiDu").getAsDouble(), room.get("jingDu").getAsDouble());
			if (d <= radius)
				near.add(new Object[] { d, room });
		}
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		JsonObject out = GatewayServer.ok("获取成功");
		for (int i = (page - 1) * size; i < Math.min(near.size(), page * size); i++) {
			JsonObject room = (JsonObject) near.get(i)[1];
			JsonObject o = new JsonObject();
			o.addProperty("keTangId", str(room, "keTangId"));
			o.addProperty("yongHuId", str(room, "yongHuId"));
			o.addProperty("changDiMingCheng", str(room, "changDiMingCheng"));
			o.addProperty("pingJiaFenShu", str(reviews(room), "pingJiaFenShu"));
			o.addProperty("changDiWeiZhi", str(room, "changDiWeiZhi"));
			o.addProperty("jingdu", str(room, "jingDu"));
			o.addProperty("weiDu", str(room, "weiDu"));
			o.addProperty("keTangTouXiangUrl", str(room, "touXiangUrl"));
			o.addProperty("jiaGe", str(room, "jiaGe"));
			o.addProperty("xueWeiShuLiang", str(room, "xueWeiShuLiang"));
			o.addProperty("juLi", oneDecimal((Double) near.get(i)[0]));
			o.addProperty("chengJiaoLiang", str(room, "chengJiaoLiang"));
			out.getAsJsonArray("list").add(o);
		}
		return out;
	}

	// ---- manager profile ----

	private User manager(Req r) {
		User u = st.userById(r.param("keTangYongHuId", ""));
		return u != null && "4".equals(u.get("leiXing")) ? u : null;
	}

	/** keTangYongHuId -> list[0]: xingMing, xinBie ("1" man, "0" woman), chuShengRiQi, jinJiLianXiRen, jinJiLianXiRenDianHua, touXiangUrl. */
	JsonObject huoQuKeTangGuanLiYuanZiLiao(Req r) {
		User u = manager(r);
		if (u == null)
			return reply("-4", "管理员不存在");
		JsonObject o = new JsonObject();
		o.addProperty("xingMing", u.get("zhenShiXingMin"));
		o.addProperty("xinBie", u.get("xingBie"));
		o.addProperty("chuShengRiQi", u.get("chuShengRiQi"));
		o.addProperty("jinJiLianXiRen", u.get("jinJiLianXiRen"));
		o.addProperty("jinJiLianXiRenDianHua", u.get("jinJiLianXiRenDianHua"));
		o.addProperty("touXiangUrl", u.get("touXiangUrl"));
		return GatewayServer.okList("获取成功", o);
	}

	/** keTangYongHuId, zhenShiXingMing, xingBie (1 man, 0 woman), chuShengRiQi (yyyy-MM-dd, past), jingJiLianXiRen, jingJiLianXiRenDianHua. */
	JsonObject xiuGaiKeTangGuanLiYuanJiBenXingXi(Req r) {
		User u = manager(r);
		if (u == null)
			return reply("-4", "管理员不存在");
		String name = r.param("zhenShiXingMing", "").trim();
		String sex = r.param("xingBie", "");
		String birthday = r.param("chuShengRiQi", "").trim();
		String contact = r.param("jingJiLianXiRen", "").trim();
		String contactPhone = r.param("jingJiLianXiRenDianHua", "").trim();
		if (name.isEmpty())
			return reply("-2", "姓名不能为空");
		if (!sex.equals("0") && !sex.equals("1"))
			return reply("-2", "请选择性别");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		f.setLenient(false);
		try {
			Date d = f.parse(birthday);
			if (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || d.after(new Date()))
				return reply("-2", "出生日期不正确");
		} catch (ParseException e) {
			return reply("-2", "出生日期不正确");
		}
		if (contact.isEmpty())
			return reply("-2", "紧急联系人姓名不能为空");
		if (!AccountApi.isPhone(contactPhone))
			return reply("-2", "紧急联系人电话不正确");
		u.set("zhenShiXingMin", name);
		u.set("xingBie", sex);
		u.set("chuShengRiQi", birthday);
		u.set("jinJiLianXiRen", contact);
		u.set("jinJiLianXiRenDianHua", contactPhone);
		return GatewayServer.ok("个人资料保存成功");
	}

	/** keTangYongHuId, touXiang (file). */
	JsonObject shangChuanKeTangGuanLiYuanTouXiang(Req r) {
		User u = manager(r);
		if (u == null)
			return reply("-4", "管理员不存在");
		String url = keep(r, "touXiang");
		if (url == null)
			return reply("-2", "请选择头像图片");
		u.set("touXiangUrl", url);
		return GatewayServer.ok("头像上传成功");
	}
}
