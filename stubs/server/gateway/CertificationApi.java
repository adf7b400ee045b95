// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the certification endpoints of a classroom (ID card or passport of the
// manager, business licence). States: "0" none, "1" under review, "2" approved,
// "3" refused. A submit keeps the photo and the data and makes the state "1";
// nothing here approves or refuses: only the seed (/gateway/seed-certification.json)
// or a test's own call (setState) sets another state.
//
// Codes: "1" ok; "-2" bad input (name, number, missing photo); "-4" no such
// classroom; "-8" under review or approved already (nothing to submit).
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class CertificationApi {
	/** The kinds of certification, as the state keys name them. */
	public static final String ID_CARD = "shenFenZheng", LICENCE = "yingYeZhiZhao";
	private static final String[] KEYS = { "shenFenZhengRenZhengZhuangTai", "shenFenZhengLeiXing", "shenFenZhengUrl",
			"shenFenZhengXingMing", "shenFenZhengHaoMa", "yingYeZhiZhaoRenZhengZhuangTai", "yingYeZhiZhaoUrl",
			"faRenDaiBiaoRenXingMing", "yingYeZhiZhaoHaoMa" };
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final Map<State, CertificationApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<State, CertificationApi>());

	private final GatewayServer server;
	/** keTangId -> the KEYS above. */
	private final Map<String, JsonObject> certs = new LinkedHashMap<String, JsonObject>();

	private CertificationApi(GatewayServer server) {
		this.server = server;
		JsonObject seed = State.seed("seed-certification.json");
		for (Entry<String, JsonElement> e : seed.getAsJsonObject("certifications").entrySet())
			certs.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
	}

	public static void register(GatewayServer s) {
		CertificationApi a = new CertificationApi(s);
		BY_STATE.put(s.state, a);
		s.add("huoQuKeTangRenZheng", a::huoQuKeTangRenZheng);
		s.add("shangChuangChangDiShenFenZheng", a::shangChuangChangDiShenFenZheng);
		s.add("shangChuangChangDiYingYeZhiZhaoZheng", a::shangChuangChangDiYingYeZhiZhaoZheng);
	}

	/** The reviewers' side (tests only): sets the state ("0".."3") of kind ID_CARD or LICENCE of this classroom. */
	public static void setState(GatewayServer s, String keTangId, String kind, String state) {
		CertificationApi a = BY_STATE.get(s.state);
		synchronized (s.state) {
			a.cert(keTangId).addProperty(kind + "RenZhengZhuangTai", state);
		}
	}

	/** A copy of this classroom's certification data (tests and other areas). */
	public static JsonObject certification(GatewayServer s, String keTangId) {
		CertificationApi a = BY_STATE.get(s.state);
		synchronized (s.state) {
			return a.cert(keTangId).deepCopy();
		}
	}

	/** The record of a classroom that VenueApi knows (created empty on first use), null for an unknown one. */
	private JsonObject cert(String keTangId) {
		JsonObject c = certs.get(keTangId);
		if (c == null && VenueApi.classroom(server, keTangId) != null) {
			c = new JsonObject();
			certs.put(keTangId, c);
		}
		if (c != null)
			for (String k : KEYS)
				if (!c.has(k))
					c.addProperty(k, k.endsWith("ZhuangTai") ? "0" : "");
		return c;
	}


	/** A 15-digit ID number, or an 18-digit one whose last character is its check code. */
	static boolean isIdNumber(String id) {
		if (id.matches("\\d{15}"))
			return true;
		if (!id.matches("\\d{17}[\\dXx]"))
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
	}

	/** keTangId -> list[0]: the KEYS. */
	JsonObject huoQuKeTangRenZheng(Req r) {
		JsonObject c = cert(r.param("keTangId", "").trim());
		if (c == null)
			return reply("-4", "课堂不存在");
		return GatewayServer.okList("获取成功", c.deepCopy());
	}

	/** keTangId, zhengJianLeiXing (0 ID card, 1 passport), shenFenZhengZhengMian (file), xingMing, shenFenZhengHaoMa. */
	JsonObject shangChuangChangDiShenFenZheng(Req r) {
		JsonObject c = cert(r.param("keTangId", "").trim());
		if (c == null)
			return reply("-4", "课堂不存在");
		String state = c.get("shenFenZhengRenZhengZhuangTai").getAsString();
		if (state.equals("1") || state.equals("2"))
			return reply("-8", state.equals("1") ? "证件认证中，请勿重复提交" : "证件已认证");
		String type = r.param("zhengJianLeiXing", "");
		String name = r.param("xingMing", "").trim();
		String number = r.param("shenFenZhengHaoMa", "").trim();
		if (!type.equals("0") && !type.equals("1"))
			return reply("-2", "证件类型不正确");
		if (name.isEmpty())
			return reply("-2", "姓名不能为空");
		if (type.equals("0") ? !isIdNumber(number) : !number.matches("[0-9A-Za-z]{5,17}"))
			return reply("-2", "证件号码不正确");
		byte[] photo = r.file("shenFenZhengZhengMian");
		if (photo == null || photo.length == 0)
			return reply("-2", "请上传证件照");
		c.addProperty("shenFenZhengUrl", server.store(photo, r.fileExt("shenFenZhengZhengMian", "jpg")));
		c.addProperty("shenFenZhengLeiXing", type);
		c.addProperty("shenFenZhengXingMing", name);
		c.addProperty("shenFenZhengHaoMa", number);
		c.addProperty("shenFenZhengRenZhengZhuangTai", "1");
		return GatewayServer.ok("证件已提交，等待审核");
	}

	/** keTangId, yingYeZhiZhaoZheng (file), faDingDaiBiaoRenXingMing, zhuCeHao. */
	JsonObject shangChuangChangDiYingYeZhiZhaoZheng(Req r) {
		JsonObject c = cert(r.param("keTangId", "").trim());
		if (c == null)
			return reply("-4", "课堂不存在");
		String state = c.get("yingYeZhiZhaoRenZhengZhuangTai").getAsString();
		if (state.equals("1") || state.equals("2"))
			return reply("-8", state.equals("1") ? "营业执照认证中，请勿重复提交" : "营业执照已认证");
		String name = r.param("faDingDaiBiaoRenXingMing", "").trim();
		String number = r.param("zhuCeHao", "").trim();
		if (name.isEmpty())
			return reply("-2", "法定代表人姓名不能为空");
		if (!number.matches("[0-9A-Za-z]{13,18}"))
			return reply("-2", "注册号不正确");
		byte[] photo = r.file("yingYeZhiZhaoZheng");
		if (photo == null || photo.length == 0)
			return reply("-2", "请上传营业执照照片");
		c.addProperty("yingYeZhiZhaoUrl", server.store(photo, r.fileExt("yingYeZhiZhaoZheng", "jpg")));
		c.addProperty("faRenDaiBiaoRenXingMing", name);
		c.addProperty("yingYeZhiZhaoHaoMa", number);
		c.addProperty("yingYeZhiZhaoRenZhengZhuangTai", "1");
		return GatewayServer.ok("营业执照已提交，等待审核");
	}
}
