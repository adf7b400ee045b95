// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the wallet endpoints (balance, payment password set / check / change / reset by SMS, recharge
// orders, scan to pay an ERP bill, transaction records, transfer between users). Every payment
// checks the 6-digit payment password here (Wallets.checkPay).
//
// Codes: "1" ok; "-2" bad input; "-3" wrong SMS code, bad token or unknown payment code;
// "-4" no such user; "-5" already done (password set, bill paid); "-7" balance too low;
// "-60" wrong payment password; "-50" payments locked (3 wrong in a row, 24 h);
// "-61" no payment password set yet.
// Record types (caoZuoLeiXing): 1 充值, 2 提现, 3 转账, 4 转账收入, 5 扫码支付, 6 ERP转入, 7 转入ERP,
// 8 课堂收入 (seeded history only).
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class WalletApi {
	static final String SMS_PAY_RESET = "zhaoHuiZhiFuMiMa";

	private final State st;
	private final Wallets ws;

	private WalletApi(State st) {
		this.st = st;
		this.ws = Wallets.of(st);
	}

	public static void register(GatewayServer s) {
		WalletApi a = new WalletApi(s.state);
		s.add("woDeYuE", a::woDeYuE);
		s.add("sheZhiZhiFuMiMa", a::sheZhiZhiFuMiMa);
		s.add("heDuiZhiFuMiMa", a::heDuiZhiFuMiMa);
		s.add("xiuGaiZhiFuMiMa", a::xiuGaiZhiFuMiMa);
		s.add("shouJiZhaoHuiZhiFuMiMaHuoQuYanZhengMa", a::shouJiZhaoHuiZhiFuMiMaHuoQuYanZhengMa);
		s.add("yanZhengShouJiZhaoHuiZhiFuMiMaYanZhengMa", a::yanZhengShouJiZhaoHuiZhiFuMiMaYanZhengMa);
		s.add("shouJiZhaoHuiZhiFuMiMaTwo", a::shouJiZhaoHuiZhiFuMiMaTwo);
		s.add("charge", a::charge);
		s.add("zhiFuSaoYiSaoErp", a::zhiFuSaoYiSaoErp);
		s.add("jiaoYiJiLu", a::jiaoYiJiLu);
		s.add("zhuanZhangYongHuLieBiao", a::zhuanZhangYongHuLieBiao);
		s.add("appZhuanZhang", a::appZhuanZhang);
		BankApi.register(s, a.ws);
		ErpApi.register(s, a.ws);
		IncomeApi.register(s, a.ws);
	}


	static JsonObject noUser() {
		return reply("-4", "该用户不存在");
	}

	/** yongHuId -> keYongJinE, zongJinE, shouCiSheZhiZhiFuMiMaBiaoZhi ("1" when a payment password is set). */
	JsonObject woDeYuE(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		JsonObject o = GatewayServer.ok("获取成功");
		o.addProperty("keYongJinE", Wallets.yuan(w.balance));
		o.addProperty("zongJinE", Wallets.yuan(w.balance + w.pending));
		o.addProperty("shouCiSheZhiZhiFuMiMaBiaoZhi", w.payPassword == null ? "0" : "1");
		return o;
	}

	/** yongHuId, zhiFuMiMa: the first payment password. */
	JsonObject sheZhiZhiFuMiMa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		if (w.payPassword != null)
			return reply("-5", "支付密码已设置");
		if (!Wallets.isPayPassword(r.param("zhiFuMiMa")))
			return reply("-2", "支付密码须为6位数字");
		w.payPassword = r.param("zhiFuMiMa");
		return GatewayServer.ok("支付密码设置成功");
	}

	/** yongHuId, zhiFuMiMa. */
	JsonObject heDuiZhiFuMiMa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		String result = ws.checkPay(ws.wallet(u.id), r.param("zhiFuMiMa"));
		return Wallets.PAY_OK.equals(result) ? GatewayServer.ok("支付密码正确") : Wallets.payFailure(result);
	}

	/** yongHuId, jiuZhiFuMiMa, xinZhiFuMiMa. */
	JsonObject xiuGaiZhiFuMiMa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		if (!Wallets.isPayPassword(r.param("xinZhiFuMiMa")))
			return reply("-2", "支付密码须为6位数字");
		Wallets.Wallet w = ws.wallet(u.id);
		String result = ws.checkPay(w, r.param("jiuZhiFuMiMa"));
		if (!Wallets.PAY_OK.equals(result))
			return Wallets.payFailure(result);
		w.payPassword = r.param("xinZhiFuMiMa");
		return GatewayServer.ok("支付密码修改成功");
	}

	/** yongHuId: sends an SMS code to the user's phone. */
	JsonObject shouJiZhaoHuiZhiFuMiMaHuoQuYanZhengMa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		st.sendSms(u.phone, SMS_PAY_RESET);
		return GatewayServer.ok("验证码已发送");
	}

	/** yongHuId, yanZhengMa -> token for shouJiZhaoHuiZhiFuMiMaTwo. */
	JsonObject yanZhengShouJiZhaoHuiZhiFuMiMaYanZhengMa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		if (!st.useSms(u.phone, SMS_PAY_RESET, r.param("yanZhengMa")))
			return reply("-3", "验证码错误");
		Wallets.Wallet w = ws.wallet(u.id);
		w.resetToken = ws.newToken();
		JsonObject o = GatewayServer.ok("验证成功");
		o.addProperty("token", w.resetToken);
		return o;
	}

	/** yongHuId, token, xinZhiFuMiMa: a new payment password; the token is used up, the lock lifted. */
	JsonObject shouJiZhaoHuiZhiFuMiMaTwo(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		if (w.resetToken == null || !w.resetToken.equals(r.param("token")))
			return reply("-3", "验证已失效，请重新获取验证码");
		if (!Wallets.isPayPassword(r.param("xinZhiFuMiMa")))
			return reply("-2", "支付密码须为6位数字");
		w.resetToken = null;
		w.payPassword = r.param("xinZhiFuMiMa");
		w.wrongTries = 0;
		w.lockedUntil = 0;
		return GatewayServer.ok("支付密码重置成功");
	}

	/**
	 * yongHuId, jinQian -> dingDanHao: a recharge order, unpaid. It is paid through the payment
	 * channel (outside this server), whose notice would credit the wallet.
	 */
	JsonObject charge(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		long amount = Wallets.fen(r.param("jinQian"));
		if (amount <= 0)
			return reply("-2", "请输入正确的充值金额");
		JsonObject order = new JsonObject();
		order.addProperty("dingDanHao", ws.newNumber("CZ"));
		order.addProperty("yongHuId", u.id);
		order.addProperty("jinQian", Wallets.yuan(amount));
		order.addProperty("zhiFuZhuangTai", "0");
		ws.orders.put(order.get("dingDanHao").getAsString(), order);
		JsonObject o = GatewayServer.ok("充值订单已生成");
		o.addProperty("dingDanHao", order.get("dingDanHao").getAsString());
		o.addProperty("jinQian", Wallets.yuan(amount));
		return o;
	}

	/**
	 * yongHuId, zhiFuMiMa and the scanned bill: studentId, schoolId, guardAccount, corpCode, money,
	 * subject, chargeType, sign. Pays a bill that an ERP school issued (matched by sign) from the wallet.
	 */
	JsonObject zhiFuSaoYiSaoErp(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		JsonObject bill = null;
		for (JsonObject b : ws.bills)
			if (Wallets.str(b, "sign").equals(r.param("sign", "-")))
				bill = b;
		long money = Wallets.fen(r.param("money"));
		if (bill == null || money != Wallets.fen(Wallets.str(bill, "money"))
				|| !Wallets.str(bill, "studentId").equals(r.param("studentId", ""))
				|| !Wallets.str(bill, "schoolId").equals(r.param("schoolId", ""))
				|| !Wallets.str(bill, "corpCode").equals(r.param("corpCode", "")))
			return reply("-3", "无效的付款码");
		if ("1".equals(Wallets.str(bill, "zhiFuZhuangTai")))
			return reply("-5", "该账单已支付");
		Wallets.Wallet w = ws.wallet(u.id);
		String result = ws.checkPay(w, r.param("zhiFuMiMa"));
		if (!Wallets.PAY_OK.equals(result))
			return Wallets.payFailure(result);
		if (w.balance < money)
			return reply("-7", "余额不足");
		w.balance -= money;
		bill.addProperty("zhiFuZhuangTai", "1");
		ws.record(w, money, "5", "扫码支付", Wallets.str(bill, "subject"));
		return GatewayServer.ok("支付成功");
	}

	/**
	 * yongHuId, dangQianYeMa (from 1), meiYeShuLiang -> list, newest first. jiaoYiLeiXing and
	 * caoZuoLeiXing come as "0" (all) from the app and are not used to filter.
	 */
	JsonObject jiaoYiJiLu(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		List<JsonObject> records = ws.wallet(u.id).records;
		int size = Math.max(1, parseInt(r.param("meiYeShuLiang"), 10));
		int from = (Math.max(1, parseInt(r.param("dangQianYeMa"), 1)) - 1) * size;
		JsonObject o = GatewayServer.ok("获取成功");
		for (int i = from; i < Math.min(records.size(), from + size); i++)
			o.getAsJsonArray("list").add(records.get(i).deepCopy());
		return o;
	}

	/** yongHuId -> zuiJinZhuanZhangRenList (recent payees), haoYouList (friends): {yongHuId, xianShiMing, touXiangUrl}. */
	JsonObject zhuanZhangYongHuLieBiao(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		JsonObject o = GatewayServer.ok("获取成功");
		o.add("zuiJinZhuanZhangRenList", people(w.recentPayees));
		o.add("haoYouList", people(w.friends));
		return o;
	}

	private JsonArray people(List<String> ids) {
		JsonArray a = new JsonArray();
		for (String id : ids) {
			User p = st.userById(id);
			if (p == null)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("yongHuId", p.id);
			o.addProperty("xianShiMing", displayName(p));
			o.addProperty("touXiangUrl", p.get("touXiangUrl"));
			a.add(o);
		}
		return a;
	}

	static String displayName(User p) {
		if (!p.get("niCheng").isEmpty())
			return p.get("niCheng");
		return p.get("zhenShiXingMin").isEmpty() ? p.phone : p.get("zhenShiXingMin");
	}

	/** fromYongHuId, toYongHuId, zhiFuMiMa, jinQian, beiZhu: moves money between two wallets. */
	JsonObject appZhuanZhang(Req r) {
		User from = st.userById(r.param("fromYongHuId", ""));
		User to = st.userById(r.param("toYongHuId", ""));
		if (from == null || to == null)
			return noUser();
		if (from == to)
			return reply("-2", "不能向自己转账");
		long amount = Wallets.fen(r.param("jinQian"));
		if (amount <= 0)
			return reply("-2", "请输入正确的金额");
		Wallets.Wallet w = ws.wallet(from.id);
		String result = ws.checkPay(w, r.param("zhiFuMiMa"));
		if (!Wallets.PAY_OK.equals(result))
			return Wallets.payFailure(result);
		if (w.balance < amount)
			return reply("-7", "余额不足");
		Wallets.Wallet tw = ws.wallet(to.id);
		w.balance -= amount;
		tw.balance += amount;
		String note = r.param("beiZhu", "");
		ws.record(w, amount, "3", "转账", "转给" + displayName(to) + (note.isEmpty() ? "" : "：" + note));
		ws.record(tw, amount, "4", "转账收入", "来自" + displayName(from) + (note.isEmpty() ? "" : "：" + note));
		w.recentPayees.remove(to.id);
		w.recentPayees.add(0, to.id);
		return GatewayServer.ok("转账成功");
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
