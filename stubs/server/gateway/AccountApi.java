// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the account endpoints (login, third-party login, register, SMS codes,
// password reset and change, phone change, logout).
//
// Codes: "1" ok; "-2" bad input (phone format, missing field, short password);
// "-3" wrong SMS code; "-4" no such user (diSanFangDengLu: no user bound to the
// account, the app then opens RegisterActivity); "-5" phone already registered;
// "-6" wrong password.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonObject;

public class AccountApi {
	static final String SMS_REGISTER = "zhuCe", SMS_RESET = "zhaoHuiMiMa", SMS_CHANGE_PHONE = "gengGaiShouJi";

	private final State st;

	private AccountApi(State st) {
		this.st = st;
	}

	public static void register(GatewayServer s) {
		AccountApi a = new AccountApi(s.state);
		s.add("dengLu", a::dengLu);
		s.add("diSanFangDengLu", a::diSanFangDengLu);
		s.add("shouJiZhuCeHuoQuYanZhengMa", a::shouJiZhuCeHuoQuYanZhengMa);
		s.add("shouJiZhuCe", a::shouJiZhuCe);
		s.add("zhaoHuiMiMaHuoQuShouJiYanZhengMa", a::zhaoHuiMiMaHuoQuShouJiYanZhengMa);
		s.add("zhaoHuiMiMaChongZhiMiMa", a::zhaoHuiMiMaChongZhiMiMa);
		s.add("yongHuXiuGaiMiMa", a::yongHuXiuGaiMiMa);
		s.add("gengGaiShouJiHaoMaHuoQuYanZhengMa", a::gengGaiShouJiHaoMaHuoQuYanZhengMa);
		s.add("gengGaiShouJiHaoMa", a::gengGaiShouJiHaoMa);
		s.add("tuiChuDengLu", a::tuiChuDengLu);
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("^1[3-9]\\d{9}$");
	}

	static boolean isPassword(String s) {
		return s != null && s.length() >= 6;
	}


	/** Marks the user signed in (with the reported location) and gives the login reply. */
	private JsonObject signIn(User u, Req r) {
		u.online = true;
		if (r.param("jingDu") != null)
			u.set("jingDu", r.param("jingDu"));
		if (r.param("weiDu") != null)
			u.set("weiDu", r.param("weiDu"));
		return GatewayServer.okList("登录成功", u.profile());
	}

	/** yongHuMin (phone or yongHuBianHao), miMa, jingDu, weiDu, leiXing -> list[0] = profile. */
	JsonObject dengLu(Req r) {
		String name = r.param("yongHuMin", "");
		User u = st.userByPhone(name);
		if (u == null)
			for (User x : st.users)
				if (!name.isEmpty() && name.equals(x.get("yongHuBianHao")))
					u = x;
		if (u == null)
			return reply("-4", "该用户不存在");
		if (!u.password.equals(r.param("miMa")))
			return reply("-6", "密码错误");
		return signIn(u, r);
	}

	/** yingSheId, sheJiaoLeiXing ("1" WeChat, "2" QQ), jingDu, weiDu, leiXing -> as dengLu, or -4 when unbound. */
	JsonObject diSanFangDengLu(Req r) {
		String id = r.param("yingSheId");
		if (id == null || id.isEmpty())
			return reply("-2", "缺少第三方账号");
		User u = st.userByThirdParty(r.param("sheJiaoLeiXing"), id);
		if (u == null)
			return reply("-4", "该账号未注册，请先绑定手机号码");
		return signIn(u, r);
	}

	/** shouJiHaoMa, zhuCeBiaoZhi ("0": the phone is registered and will be bound to a third-party account). */
	JsonObject shouJiZhuCeHuoQuYanZhengMa(Req r) {
		String phone = r.param("shouJiHaoMa");
		if (!isPhone(phone))
			return reply("-2", "请输入正确的手机号码");
		if (st.userByPhone(phone) != null && !"0".equals(r.param("zhuCeBiaoZhi")))
			return reply("-5", "该手机号码已注册");
		st.sendSms(phone, SMS_REGISTER);
		return GatewayServer.ok("验证码已发送");
	}

	/**
	 * shouJiHaoMa, yanZhengMa, miMa, leiXing, quDaoId; with a third-party account also
	 * yingSheId, diSanFangLeiXing, xingBie, niCheng, touXiang. A registered phone with a
	 * third-party account gets the new password and the binding; without one it is -5.
	 */
	JsonObject shouJiZhuCe(Req r) {
		String phone = r.param("shouJiHaoMa");
		String yingSheId = r.param("yingSheId", "");
		String type = r.param("diSanFangLeiXing", "");
		if (!isPhone(phone))
			return reply("-2", "请输入正确的手机号码");
		if (!isPassword(r.param("miMa")))
			return reply("-2", "密码长度不能少于6位");
		User u = st.userByPhone(phone);
		if (u != null && yingSheId.isEmpty())
			return reply("-5", "该手机号码已注册");
		if (!yingSheId.isEmpty() && st.userByThirdParty(type, yingSheId) != null)
			return reply("-5", "该第三方账号已绑定其他手机号码");
		if (!st.useSms(phone, SMS_REGISTER, r.param("yanZhengMa")))
			return reply("-3", "验证码错误");
		boolean binding = u != null;
		if (u == null) {
			u = st.addUser(phone, r.param("miMa"));
			u.set("leiXing", r.param("leiXing", ""));
			u.set("quDaoId", r.param("quDaoId", ""));
			if (!yingSheId.isEmpty()) { // the third-party profile fills the new account
				u.set("niCheng", r.param("niCheng", ""));
				u.set("touXiangUrl", r.param("touXiang", ""));
				u.set("xingBie", r.param("xingBie", ""));
			}
		} else {
			u.password = r.param("miMa");
		}
		if (!yingSheId.isEmpty())
			u.thirdParty.put(type, yingSheId);
		return GatewayServer.ok(binding ? "绑定成功" : "注册成功");
	}

	/** shouJiHaoMa of a registered user. */
	JsonObject zhaoHuiMiMaHuoQuShouJiYanZhengMa(Req r) {
		String phone = r.param("shouJiHaoMa");
		if (!isPhone(phone))
			return reply("-2", "请输入正确的手机号码");
		if (st.userByPhone(phone) == null)
			return reply("-4", "该手机号码未注册");
		st.sendSms(phone, SMS_RESET);
		return GatewayServer.ok("验证码已发送");
	}

	/** shouJiHaoMa, yanZhengMa, xinMiMa. */
	JsonObject zhaoHuiMiMaChongZhiMiMa(Req r) {
		String phone = r.param("shouJiHaoMa");
		User u = st.userByPhone(phone);
		if (u == null)
			return reply("-4", "该手机号码未注册");
		if (!isPassword(r.param("xinMiMa")))
			return reply("-2", "密码长度不能少于6位");
		if (!st.useSms(phone, SMS_RESET, r.param("yanZhengMa")))
			return reply("-3", "验证码错误");
		u.password = r.param("xinMiMa");
		return GatewayServer.ok("密码重置成功");
	}

	/** yongHuId, jiuMiMa, xinMiMa. */
	JsonObject yongHuXiuGaiMiMa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		if (!u.password.equals(r.param("jiuMiMa")))
			return reply("-6", "原密码错误");
		if (!isPassword(r.param("xinMiMa")))
			return reply("-2", "密码长度不能少于6位");
		u.password = r.param("xinMiMa");
		return GatewayServer.ok("修改密码成功");
	}

	/** shouJiHaoMa: the new phone, which must be free. */
	JsonObject gengGaiShouJiHaoMaHuoQuYanZhengMa(Req r) {
		String phone = r.param("shouJiHaoMa");
		if (!isPhone(phone))
			return reply("-2", "请输入正确的手机号码");
		if (st.userByPhone(phone) != null)
			return reply("-5", "该手机号码已注册");
		st.sendSms(phone, SMS_CHANGE_PHONE);
		return GatewayServer.ok("验证码已发送");
	}

	/** shouJiHaoMa (current), miMa, xinShouJiHaoMa, yanZhengMa (sent to the new phone). */
	JsonObject gengGaiShouJiHaoMa(Req r) {
		User u = st.userByPhone(r.param("shouJiHaoMa", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		if (!u.password.equals(r.param("miMa")))
			return reply("-6", "密码错误");
		String phone = r.param("xinShouJiHaoMa");
		if (!isPhone(phone))
			return reply("-2", "请输入正确的手机号码");
		if (st.userByPhone(phone) != null)
			return reply("-5", "该手机号码已注册");
		if (!st.useSms(phone, SMS_CHANGE_PHONE, r.param("yanZhengMa")))
			return reply("-3", "验证码错误");
		u.phone = phone;
		return GatewayServer.ok("手机号码更改成功");
	}

	/** yongHuId. */
	JsonObject tuiChuDengLu(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return reply("-4", "该用户不存在");
		u.online = false;
		return GatewayServer.ok("退出成功");
	}
}
