// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the settings endpoints (about us, user agreement, feedback, the WeChat/QQ
// binding of an account). The texts come from the seed file
// /gateway/seed-settings.json; feedback is kept on the user (data "yiJianFanKui",
// a list of {fanKuiNeiRong, fanKuiLaiYuan}); a binding is the user's third-party
// account of that type ("1" WeChat, "2" QQ), the one diSanFangDengLu logs in with.
//
// Codes: "1" ok; "-2" bad input (missing text or account, unknown type or sheZhi);
// "-4" no such user; "-5" the third-party account is bound to another user;
// "-7" switching a binding on before the account was bound (bangDingDiSanFang).
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


public class SettingsApi {
	static final String WECHAT = "1", QQ = "2";

	private final State st;
	private final JsonObject seed;

	private SettingsApi(State st, JsonObject seed) {
		this.st = st;
		this.seed = seed;
	}

	public static void register(GatewayServer s) {
		SettingsApi a = new SettingsApi(s.state, State.seed("seed-settings.json"));
		s.add("guanYuWoMen", a::guanYuWoMen);
		s.add("huoQuYongHuXieYi", a::huoQuYongHuXieYi);
		s.add("yiJianFanKui", a::yiJianFanKui);
		s.add("huoQuYongHuBangDingZhuangTai", a::huoQuYongHuBangDingZhuangTai);
		s.add("bangDingDiSanFang", a::bangDingDiSanFang);
		s.add("weiXingZhangHaoBangDing", r -> a.sheZhiBangDing(r, WECHAT, "微信"));
		s.add("qqZhangHaoBangDing", r -> a.sheZhiBangDing(r, QQ, "QQ"));
	}


	private static JsonObject okItems(String message, JsonArray items) {
		JsonObject o = GatewayServer.ok(message);
		o.add("list", items.deepCopy());
		return o;
	}

	/** No params -> list[] of {biaoTi, neiRong}. */
	JsonObject guanYuWoMen(Req r) {
		return okItems("获取成功", seed.getAsJsonArray("guanYuWoMen"));
	}

	/** yongHuLeiXing -> list[] of {biaoTi, neiRong}, the agreement of that kind of user. */
	JsonObject huoQuYongHuXieYi(Req r) {
		JsonObject all = seed.getAsJsonObject("yongHuXieYi");
		JsonElement items = all.get(r.param("yongHuLeiXing", ""));
		if (items == null)
			return reply("-2", "没有该类用户的协议");
		return okItems("获取成功", items.getAsJsonArray());
	}

	/** yongHuId, fanKuiNeiRong, fanKuiLaiYuan: the text is kept on the user. */
	JsonObject yiJianFanKui(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		String text = r.param("fanKuiNeiRong", "").trim();
		if (text.isEmpty())
			return reply("-2", "请输入反馈内容");
		if (!u.data.has("yiJianFanKui"))
			u.data.add("yiJianFanKui", new JsonArray());
		JsonObject item = new JsonObject();
		item.addProperty("fanKuiNeiRong", r.param("fanKuiNeiRong"));
		item.addProperty("fanKuiLaiYuan", r.param("fanKuiLaiYuan", ""));
		u.data.getAsJsonArray("yiJianFanKui").add(item);
		return GatewayServer.ok("提交成功");
	}

	/** yongHuId -> list[0] = {weiXingBangDing, qqBangDing} (int, 1 bound). */
	JsonObject huoQuYongHuBangDingZhuangTai(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		JsonObject o = new JsonObject();
		o.addProperty("weiXingBangDing", u.thirdParty.containsKey(WECHAT) ? 1 : 0);
		o.addProperty("qqBangDing", u.thirdParty.containsKey(QQ) ? 1 : 0);
		return GatewayServer.okList("获取成功", o);
	}

	/** yongHuId, yingSheId, diSanFangLeiXing: binds the third-party account to the user. */
	JsonObject bangDingDiSanFang(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		String type = r.param("diSanFangLeiXing", "");
		String id = r.param("yingSheId", "");
		if (!WECHAT.equals(type) && !QQ.equals(type))
			return reply("-2", "未知的第三方平台");
		if (id.isEmpty())
			return reply("-2", "缺少第三方账号");
		User other = st.userByThirdParty(type, id);
		if (other != null && other != u)
			return reply("-5", "该账号已被其他用户绑定");
		u.thirdParty.put(type, id);
		return GatewayServer.ok("绑定成功");
	}

	/** yongHuId, sheZhi (1 on, 0 off): on needs the account bound first; off drops the binding. */
	JsonObject sheZhiBangDing(Req r, String type, String platform) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		String sheZhi = r.param("sheZhi", "");
		if ("1".equals(sheZhi)) {
			if (!u.thirdParty.containsKey(type))
				return reply("-7", "请先授权" + platform + "账号");
		} else if ("0".equals(sheZhi)) {
			u.thirdParty.remove(type);
		} else {
			return reply("-2", "设置值错误");
		}
		return GatewayServer.ok("设置成功");
	}
}
