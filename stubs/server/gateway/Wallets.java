// Stand-in for the app's gateway server (onehour_gateway), which can't be had:
// the wallet area's in-memory state of one server run (balances, payment passwords, transaction
// records, bank cards, ERP student accounts and their bills, classroom income), built fresh on
// each start from the seed file /gateway/seed-wallet.json (what only other parties create:
// ERP accounts and bills, income from used orders, a wallet's past history).
// Money is kept in fen (1/100 yuan) and given out as "0.00" strings.
package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class Wallets {
	/** Wrong payment passwords in a row that lock payments, and for how long. */
	static final int MAX_WRONG = 3;
	static final long LOCK_MS = 24L * 60 * 60 * 1000;
	/** Results of checkPay. */
	static final String PAY_OK = "1", PAY_WRONG = "-60", PAY_LOCKED = "-50", PAY_UNSET = "-61";

	private static final Map<State, Wallets> BY_STATE = new WeakHashMap<State, Wallets>();

	public final State st;
	final Map<String, Wallet> wallets = new LinkedHashMap<String, Wallet>();
	/** Bank cards of all users, in binding order. */
	final List<Card> cards = new ArrayList<Card>();
	/** ERP transfer-out applications (ERP -> wallet) by jiaoYiLiuShuiId. */
	final Map<String, ErpApplication> applications = new LinkedHashMap<String, ErpApplication>();
	/** Charges that ERP schools issue as payment QR codes. */
	public final List<JsonObject> bills = new ArrayList<JsonObject>();
	/** Recharge orders (charge) by dingDanHao. */
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	private final SecureRandom random = new SecureRandom();
	private int seq = 1;

	/** One user's wallet. */
	public static class Wallet {
		public long balance;       // keYongJinE: available
		public long pending;       // income not yet settled: zongJinE = balance + pending
		public String payPassword; // zhiFuMiMa, null until set
		public int wrongTries;
		public long lockedUntil;
		String resetToken;         // from the SMS check, for shouJiZhaoHuiZhiFuMiMaTwo
		public final List<JsonObject> records = new ArrayList<JsonObject>(); // newest first
		final List<String> recentPayees = new ArrayList<String>();           // newest first
		final List<String> friends = new ArrayList<String>();
		public final List<JsonObject> erpStudents = new ArrayList<JsonObject>();
		final List<JsonObject> income = new ArrayList<JsonObject>();
	}

	public static class Card {
		String id, userId, bank, holder, number, branch, idNumber;
	}

	static class ErpApplication {
		JsonObject progress; // as huoQuShenQingErpZhuanChuJingDu gives it
	}

	private Wallets(State st, JsonObject seed) {
		this.st = st;
		JsonObject ws = seed.has("wallets") ? seed.getAsJsonObject("wallets") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : ws.entrySet()) {
			JsonObject o = e.getValue().getAsJsonObject();
			Wallet w = wallet(e.getKey());
			w.balance = fen(str(o, "keYongJinE"));
			w.pending = Math.max(0, fen(str(o, "daiJieSuanJinE")));
			w.payPassword = o.has("zhiFuMiMa") ? str(o, "zhiFuMiMa") : null;
			for (JsonElement f : arr(o, "haoYou"))
				w.friends.add(f.getAsString());
			for (JsonElement r : arr(o, "jiaoYiJiLu")) {
				JsonObject rec = r.getAsJsonObject().deepCopy();
				rec.addProperty("jiaoYiHao", newNumber("JY"));
				w.records.add(rec);
			}
			w.records.sort((a, b) -> str(b, "caoZuoRiQiStr").compareTo(str(a, "caoZuoRiQiStr")));
			for (JsonElement s : arr(o, "erpXueSheng"))
				w.erpStudents.add(s.getAsJsonObject().deepCopy());
			for (JsonElement i : arr(o, "shouRu")) { // income rows: tianQian days ago at shiJian
				JsonObject in = i.getAsJsonObject();
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -in.get("tianQian").getAsInt());
				JsonObject row = new JsonObject();
				row.addProperty("benCiShouRu", str(in, "benCiShouRu"));
				row.addProperty("riQi", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + str(in, "shiJian"));
				row.addProperty("shiYongRenXingMing", str(in, "shiYongRenXingMing"));
				w.income.add(row);
			}
			for (JsonElement c : arr(o, "yinHangKa")) {
				JsonObject k = c.getAsJsonObject();
				addCard(e.getKey(), str(k, "yinHangMingCheng"), str(k, "yinHangHuMing"), str(k, "yinHangKaHao"),
						str(k, "kaiHuZhiHangMingCheng"), str(k, "shenFenZhengHaoMa"));
			}
		}
		for (JsonElement b : arr(seed, "erpZhangDan"))
			bills.add(b.getAsJsonObject().deepCopy());
	}

	/** The wallet state of this server run (loaded from the seed on first use). */
	public static synchronized Wallets of(State st) {
		Wallets w = BY_STATE.get(st);
		if (w == null) {
			w = new Wallets(st, State.seed("seed-wallet.json"));
			BY_STATE.put(st, w);
		}
		return w;
	}

	/** The wallet of this user (an empty one for a user without history). */
	public Wallet wallet(String userId) {
		Wallet w = wallets.get(userId);
		if (w == null) {
			w = new Wallet();
			wallets.put(userId, w);
		}
		return w;
	}

	// ---- payment password ----

	static boolean isPayPassword(String s) {
		return s != null && s.matches("^\\d{6}$");
	}

	/**
	 * Checks a payment password: PAY_OK, PAY_UNSET (none set yet), PAY_WRONG, or PAY_LOCKED
	 * (while locked, and on the MAX_WRONG-th wrong password in a row, which locks for LOCK_MS).
	 */
	String checkPay(Wallet w, String password) {
		long now = System.currentTimeMillis();
		if (w.lockedUntil > now)
			return PAY_LOCKED;
		if (w.payPassword == null)
			return PAY_UNSET;
		if (!w.payPassword.equals(password)) {
			w.wrongTries++;
			if (w.wrongTries < MAX_WRONG)
				return PAY_WRONG;
			w.wrongTries = 0;
			w.lockedUntil = now + LOCK_MS;
			return PAY_LOCKED;
		}
		w.wrongTries = 0;
		return PAY_OK;
	}

	/** The reply for a failed checkPay result. */
	static JsonObject payFailure(String result) {
		if (PAY_LOCKED.equals(result))
			return GatewayServer.reply(PAY_LOCKED, "支付密码连续输错" + MAX_WRONG + "次，支付已锁定，请24小时后重试");
		if (PAY_UNSET.equals(result))
			return GatewayServer.reply(PAY_UNSET, "请先设置支付密码");
		return GatewayServer.reply(PAY_WRONG, "支付密码错误");
	}

	String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- records ----

	String newNumber(String prefix) {
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format("%04d", seq++);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Adds a transaction record (newest first) and returns it. */
	JsonObject record(Wallet w, long amount, String typeCode, String typeName, String note) {
		JsonObject r = new JsonObject();
		r.addProperty("jinQian", yuan(amount));
		r.addProperty("caoZuoLeiXing", typeCode);
		r.addProperty("caoZuoLeiXingStr", typeName);
		r.addProperty("caoZuoRiQiStr", now());
		r.addProperty("jiaoYiHao", newNumber("JY"));
		r.addProperty("shuoMing", note == null ? "" : note);
		w.records.add(0, r);
		return r;
	}

	// ---- cards ----

	Card addCard(String userId, String bank, String holder, String number, String branch, String idNumber) {
		Card c = new Card();
		c.id = "YHK" + String.format("%04d", seq++);
		c.userId = userId;
		c.bank = bank;
		c.holder = holder;
		c.number = number;
		c.branch = branch;
		c.idNumber = idNumber;
		cards.add(c);
		return c;
	}

	public List<Card> cardsOf(String userId) {
		List<Card> out = new ArrayList<Card>();
		for (Card c : cards)
			if (c.userId.equals(userId))
				out.add(c);
		return out;
	}

	Card card(String id) {
		for (Card c : cards)
			if (c.id.equals(id))
				return c;
		return null;
	}

	static JsonObject cardJson(Card c) {
		JsonObject o = new JsonObject();
		o.addProperty("yongHuYinHangKaId", c.id);
		o.addProperty("yinHangKaHuMing", c.holder);
		o.addProperty("yinHangKaLeiXing", c.bank);
		o.addProperty("yinHangKaHao", c.number);
		o.addProperty("kaiHuZhiHangMingCheng", c.branch);
		o.addProperty("shenFenZhengHaoMa", c.idNumber);
		return o;
	}

	// ---- ERP ----

	static JsonObject student(Wallet w, String studentId) {
		for (JsonObject s : w.erpStudents)
			if (str(s, "studentId").equals(studentId))
				return s;
		return null;
	}

	// ---- money and dates ----

	/** Fen of a yuan amount with at most 2 decimals ("12", "12.5", "12.50"); -1 when not one. */
	static long fen(String yuan) {
		if (yuan == null || !yuan.trim().matches("^\\d+(\\.\\d{0,2})?$"))
			return -1;
		return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	/** A "yyyy-M-d" day (lenient: "2026-12-32" is 2027-01-01), null when not a date. */
	static Date day(String s) {
		if (s == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.US);
		f.setLenient(true);
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	static Date time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray arr(JsonObject o, String key) {
		return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
	}
}
