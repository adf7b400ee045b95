// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the bank card and withdrawal endpoints (bind, list and unbind debit cards, the withdrawal card,
// withdraw the wallet's balance to a card).
//
// Codes: "1" ok; "-2" bad input; "-4" no such user or card; "-5" card already bound;
// "-7" balance too low.
package gateway;

import static gateway.GatewayServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class BankApi {
	private final State st;
	private final Wallets ws;

	private BankApi(State st, Wallets ws) {
		this.st = st;
		this.ws = ws;
	}

	static void register(GatewayServer s, Wallets ws) {
		BankApi a = new BankApi(s.state, ws);
		s.add("tianJiaYinHangKa", a::tianJiaYinHangKa);
		s.add("yongHuYinHangKaLieBiao", a::yongHuYinHangKaLieBiao);
		s.add("shanChuYinHangKa", a::shanChuYinHangKa);
		s.add("huoQuTiXianChuXuKa", a::huoQuTiXianChuXuKa);
		s.add("tiXian", a::tiXian);
	}

	/**
	 * yongHuId, yinHangMingCheng, yinHangHuMing, yinHangKaHao (16-19 digits), banBenHao,
	 * kaiHuZhiHangMingCheng, shenFenZhengHaoMa (15 or 18 characters).
	 */
	JsonObject tianJiaYinHangKa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		String number = r.param("yinHangKaHao", "");
		if (r.param("yinHangMingCheng", "").isEmpty() || r.param("yinHangHuMing", "").isEmpty()
				|| r.param("kaiHuZhiHangMingCheng", "").isEmpty())
			return reply("-2", "请填写完整的银行卡信息");
		if (!number.matches("^\\d{16,19}$"))
			return reply("-2", "银行卡号不正确");
		if (!r.param("shenFenZhengHaoMa", "").matches("^(\\d{15}|\\d{17}[\\dXx])$"))
			return reply("-2", "身份证号码不正确");
		for (Wallets.Card c : ws.cardsOf(u.id))
			if (c.number.equals(number))
				return reply("-5", "该银行卡已绑定");
		ws.addCard(u.id, r.param("yinHangMingCheng"), r.param("yinHangHuMing"), number,
				r.param("kaiHuZhiHangMingCheng"), r.param("shenFenZhengHaoMa"));
		return GatewayServer.ok("绑定银行卡成功");
	}

	/** yongHuId -> list of the user's cards. */
	JsonObject yongHuYinHangKaLieBiao(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		JsonObject o = GatewayServer.ok("获取成功");
		for (Wallets.Card c : ws.cardsOf(u.id))
			o.getAsJsonArray("list").add(Wallets.cardJson(c));
		return o;
	}

	/** yongHuYinHangKaId. */
	JsonObject shanChuYinHangKa(Req r) {
		Wallets.Card c = ws.card(r.param("yongHuYinHangKaId", ""));
		if (c == null)
			return reply("-4", "该银行卡不存在");
		ws.cards.remove(c);
		return GatewayServer.ok("解除绑定成功");
	}

	/** yongHuId -> the withdrawal card (the card bound last) as top-level keys; none without cards. */
	JsonObject huoQuTiXianChuXuKa(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		JsonObject o = GatewayServer.reply("1", "获取成功");
		List<Wallets.Card> cards = ws.cardsOf(u.id);
		if (!cards.isEmpty())
			for (Map.Entry<String, JsonElement> e : Wallets.cardJson(cards.get(cards.size() - 1)).entrySet())
				o.add(e.getKey(), e.getValue());
		return o;
	}

	/**
	 * yongHuId, jinQian, yinHangMingCheng, yinHangHuMing, yinHangKaHao (also kaiHuZhiHangMingCheng,
	 * shenFenZhengHaoMa, banBenHao, duanLeiXing from the wallet): takes the amount off the balance.
	 */
	JsonObject tiXian(Req r) {
		User u = st.userById(r.param("yongHuId", ""));
		if (u == null)
			return WalletApi.noUser();
		String number = r.param("yinHangKaHao", "");
		if (r.param("yinHangMingCheng", "").isEmpty() || r.param("yinHangHuMing", "").isEmpty() || number.length() < 8)
			return reply("-2", "请填写完整的银行卡信息");
		long amount = Wallets.fen(r.param("jinQian"));
		if (amount <= 0)
			return reply("-2", "请输入正确的提现金额");
		Wallets.Wallet w = ws.wallet(u.id);
		if (w.balance < amount)
			return reply("-7", "余额不足");
		w.balance -= amount;
		ws.record(w, amount, "2", "提现", r.param("yinHangMingCheng") + "(" + number.substring(number.length() - 4) + ")");
		return GatewayServer.ok("提现申请已提交");
	}
}
