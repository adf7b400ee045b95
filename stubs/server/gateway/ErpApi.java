// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the ERP endpoints: the user's ERP student accounts (seeded: the schools' ERP keeps them),
// ERP -> wallet (an application the ERP side approves at once), wallet -> ERP, and the progress
// of an application. Both transfers check the payment password and move the amounts.
//
// Codes: "1" ok; "-2" bad input; "-4" no ERP student account (or no such account/application);
// "-7" balance too low; "-60"/"-50"/"-61" as in WalletApi.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ErpApi {
	private final State st;
	private final Wallets ws;

	private ErpApi(State st, Wallets ws) {
		this.st = st;
		this.ws = ws;
	}

	static void register(GatewayServer s, Wallets ws) {
		ErpApi a = new ErpApi(s.state, ws);
		s.add("huoQuErpXueShengXinXiLieBiao", a::huoQuErpXueShengXinXiLieBiao);
		s.add("shenQingErpZhuanChu", a::shenQingErpZhuanChu);
		s.add("zhuanRuErp", a::zhuanRuErp);
		s.add("huoQuShenQingErpZhuanChuJingDu", a::huoQuShenQingErpZhuanChuJingDu);
	}

	/** yongHuId -> keYongJinE, list {studentId, studentName, schoolId, schoolName, balance, corpCode, corpPhoneNum}. */
	JsonObject huoQuErpXueShengXinXiLieBiao(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		if (w.erpStudents.isEmpty())
			return reply("-4", "您还没有关联ERP学生账户，请联系所在校区");
		JsonObject o = GatewayServer.ok("获取成功");
		o.addProperty("keYongJinE", Wallets.yuan(w.balance));
		JsonArray list = o.getAsJsonArray("list");
		for (JsonObject s : w.erpStudents)
			list.add(s.deepCopy());
		return o;
	}

	/**
	 * ERP -> wallet. yongHuId, zhiFuMiMa, studentId, studentName, schoolId, schoolName, money, remark,
	 * corpCode, corpPhoneNum -> shenQingShiJian, yuJiWanChengShiJian, jiaoYiLiuShuiId.
	 */
	JsonObject shenQingErpZhuanChu(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		JsonObject student = Wallets.student(w, r.param("studentId", ""));
		if (student == null)
			return reply("-4", "该学生账户不存在");
		long money = Wallets.fen(r.param("money"));
		if (money <= 0)
			return reply("-2", "请输入正确的金额");
		String result = ws.checkPay(w, r.param("zhiFuMiMa"));
		if (!Wallets.PAY_OK.equals(result))
			return Wallets.payFailure(result);
		long erp = Wallets.fen(Wallets.str(student, "balance"));
		if (erp < money)
			return reply("-7", "ERP余额不足");
		student.addProperty("balance", Wallets.yuan(erp - money));
		w.balance += money;
		String remark = r.param("remark", "");
		JsonObject rec = ws.record(w, money, "6", "ERP转入", Wallets.str(student, "studentName") + (remark.isEmpty() ? "" : "：" + remark));
		String time = rec.get("caoZuoRiQiStr").getAsString();
		Wallets.ErpApplication app = new Wallets.ErpApplication();
		app.progress = new JsonObject();
		app.progress.addProperty("jinE", Wallets.yuan(money));
		app.progress.addProperty("studentName", Wallets.str(student, "studentName"));
		app.progress.addProperty("schoolName", Wallets.str(student, "schoolName"));
		app.progress.addProperty("jiGouDianHua", Wallets.str(student, "corpPhoneNum"));
		app.progress.addProperty("chuLiZhuangTai", 2); // the ERP side approves and pays at once
		app.progress.addProperty("shenQingShiJian", time);
		app.progress.addProperty("chuLiZhongShiJian", time);
		app.progress.addProperty("wanChengShiJian", time);
		String id = rec.get("jiaoYiHao").getAsString();
		ws.applications.put(id, app);
		JsonObject o = GatewayServer.ok("转出申请已提交");
		o.addProperty("shenQingShiJian", time);
		o.addProperty("yuJiWanChengShiJian", time);
		o.addProperty("jiaoYiLiuShuiId", id);
		return o;
	}

	/** Wallet -> ERP. yongHuId, zhiFuMiMa, studentId, studentName, schoolId, schoolName, money, remark, corpCode. */
	JsonObject zhuanRuErp(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		Wallets.Wallet w = ws.wallet(u.id);
		JsonObject student = Wallets.student(w, r.param("studentId", ""));
		if (student == null)
			return reply("-4", "该学生账户不存在");
		long money = Wallets.fen(r.param("money"));
		if (money <= 0)
			return reply("-2", "请输入正确的金额");
		String result = ws.checkPay(w, r.param("zhiFuMiMa"));
		if (!Wallets.PAY_OK.equals(result))
			return Wallets.payFailure(result);
		if (w.balance < money)
			return reply("-7", "余额不足");
		w.balance -= money;
		student.addProperty("balance", Wallets.yuan(Wallets.fen(Wallets.str(student, "balance")) + money));
		String remark = r.param("remark", "");
		ws.record(w, money, "7", "转入ERP", Wallets.str(student, "studentName") + (remark.isEmpty() ? "" : "：" + remark));
		return GatewayServer.ok("转入ERP成功");
	}

	/** jiaoYiLiuShuiId -> list[0] {jinE, jiGouDianHua, studentName, schoolName, chuLiZhuangTai, shenQingShiJian, chuLiZhongShiJian, wanChengShiJian}. */
	JsonObject huoQuShenQingErpZhuanChuJingDu(Req r) {
		Wallets.ErpApplication app = ws.applications.get(r.param("jiaoYiLiuShuiId", ""));
		if (app == null)
			return reply("-4", "没有该转出记录");
		return GatewayServer.okList("获取成功", app.progress.deepCopy());
	}
}
