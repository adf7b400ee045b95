/*
 * Tests the wallet-side screens from the UI down to the gateway's stored state: income summary and
 * day detail, binding and unbinding bank cards, withdrawals, and moves between the wallet and ERP
 * student accounts. Each test logs in or seeds the classroom preferences, opens a screen, drives
 * it with clicks and typing, and waits for asynchronous gateway answers before asserting on views,
 * toasts, started intents and `Wallets` state. Some tests wrap a stored `Endpoint` with a lambda
 * that records or edits its answer while still delegating to it. Amounts in the wallet state are
 * hundredths: the 500.00 available balance is 50000 there.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.JsonObject;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.BankActivity;
import com.talretix.onehourclassroom.anhourclasss.WithdrawalsActivity;

import java.util.Calendar;

import gateway.Endpoint;
import gateway.Wallets;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** [E] Income, bank cards, withdrawal and ERP transfers. */
public class IncomeCardErpTest extends WalletScreens {

	@Test
	public void incomeSummaryAndItsWithdrawEntry() {
		// The income screens read the classroom from saved preferences rather than from a login.
		classroomPrefs();
		IncomeManagerActivity income = open(IncomeManagerActivity.class);
		// Waiting for `pd` to be null as well as for the balance ensures the progress dialog is
		// gone and every field is filled before the rest is read.
		waitFor(() -> "620.00".equals(text(income, R.id.tv_balance)) && income.pd == null);
		assertEquals("¥\n220.00", text(income, R.id.tv_jinQiTianShouRu));
		assertEquals("¥\n310.00", text(income, R.id.tv_jinSanShiTianTianShouRu));
		assertEquals("¥\n430.00", text(income, R.id.tv_leiJiShouRu));
		ListView rows = (ListView) income.findViewById(R.id.lvl_mingxi);
		assertEquals(2, items(rows).getCount());
		// Row 0 is built through the adapter, so this checks its formatting without the row being
		// on screen.
		assertEquals("¥45.00", text(row(rows, 0), R.id.tv_money));
		click(income, R.id.tv_Top_Event);
		// The withdraw entry is started for a result, and the request code and the available
		// balance it passes are part of what the withdraw screen expects.
		ShadowActivity.IntentForResult tixian = forResult(income, YuEtiXianActivity.class);
		assertEquals(23, tixian.requestCode);
		assertEquals("500.00", tixian.intent.getStringExtra("keYongYuE"));
	}

	@Test
	public void dayDetailAsksForTheChosenDay() {
		classroomPrefs();
		IncomeMingXiActivity detail = open(IncomeMingXiActivity.class);
		waitFor(() -> "105.00".equals(text(detail, R.id.tv_income_jinriyingshou)));
		ListView rows = (ListView) detail.findViewById(R.id.income_detail_listView);
		assertEquals(2, items(rows).getCount());
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH); // yesterday has one row, tomorrow none
		LinearLayout days = first(detail.findViewById(R.id.mhsv_day), LinearLayout.class);
		// Day children start at index 0 for day 1, so `day - 2` is yesterday: on the 15th it
		// clicks child 13, the 14th. On the 1st there is no yesterday, so index 1 (the 2nd) is
		// clicked instead, and that day has no rows.
		days.getChildAt(day > 1 ? day - 2 : day).performClick();
		waitFor(() -> (day > 1 ? "80.00" : "0.00").equals(text(detail, R.id.tv_income_jinriyingshou)));
		assertEquals(day > 1 ? 1 : 0, items(rows).getCount());
		String[] asked = new String[1];
		// The stored handler is kept so the wrapper can record the requested range and still
		// return the normal answer, leaving the screen's behaviour unchanged.
		Endpoint mingXi = server.endpoints().get("keTangShouRuMingXi");
		server.add("keTangShouRuMingXi", r -> {
			asked[0] = r.param("kaiShiShiJian") + "/" + r.param("jieShuShiJian");
			return mingXi.handle(r);
		});
		Calendar next = Calendar.getInstance(); // the month's last day ends on the next month's first
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// The last child is the month's last day, whose end bound runs into the next month.
		days.getChildAt(days.getChildCount() - 1).performClick();
		waitFor(() -> asked[0] != null);
		// The expected end is built as year, unpadded month (`MONTH` is zero-based, hence `+ 1`)
		// and day 1, so a screen that padded the month or stopped at the last day would fail here.
		assertTrue(asked[0], asked[0].endsWith("/" + next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-1"));
	}

	@Test
	public void bindACardAfterThePasswordRefusingUnequalNumbers() {
		login();
		SelectCardActivity cards = open(SelectCardActivity.class, new Intent().putExtra("yongHuYinHangKaId", ""));
		ListView lv = (ListView) cards.findViewById(R.id.replenish_listview);
		waitFor(() -> items(lv).getCount() == 2);
		click(cards, R.id.btn_tixian_card);
		Intent intent = forResult(cards, BindingCardActivity.class).intent;
		BindingCardActivity bind = open(BindingCardActivity.class, intent);
		// The card form stays hidden until the pay password is accepted, which is why the wait on
		// `scrollview` comes before any field is touched.
		type(bind, R.id.psw_input, PAY_PASSWORD);
		waitFor(() -> bind.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
		click(bind, R.id.ll_selectyinhang);
		Intent pick = forResult(bind, BankActivity.class).intent;
		BankActivity bank = open(BankActivity.class, pick);
		((ListView) bank.findViewById(R.id.lv_bank)).performItemClick(null, 11, 0);
		// Hands the bank screen's result back to the card form, as the framework would when the
		// bank screen closes.
		returnResult(bind, pick, bank);
		assertEquals("招商银行", text(bind, R.id.text_yinhang));
		type(bind, R.id.editext_xingming, "李娜");
		type(bind, R.id.et_id_num, "110105198506120018");
		type(bind, R.id.et_branch_name, "北京西城支行");
		type(bind, R.id.editext_yinhangka, "6225880099998888");
		// The confirmation number differs from the first in its last digit, so the form must
		// refuse to bind and show its mismatch toast.
		type(bind, R.id.editext_yinhangka2, "6225880099998889");
		click(bind, R.id.btn_bangding);
		assertEquals("输入的银行卡号不一致", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.editext_yinhangka2, "6225880099998888");
		click(bind, R.id.btn_bangding);
		waitFor(bind::isFinishing);
		returnResult(cards, intent, bind);
		// The new card is only seen after the card list reloads on getting the result: from 2 rows
		// to 3, with the new card last.
		waitFor(() -> items(lv).getCount() == 3);
		// Only the last four digits of the typed number, 8888, are shown.
		assertEquals("**** **** **** 8888", text(row(lv, 2), R.id.item_bank_num));
	}

	@Test
	public void unbindTheCurrentCardThenChooseAnother() {
		login();
		YuEtiXianActivity tixian = open(YuEtiXianActivity.class, new Intent().putExtra("zongJinE", "620.00").putExtra("keYongYuE", "500.00"));
		waitFor(() -> "中国工商银行(4567)".equals(text(tixian, R.id.tv_yinhang)));
		click(tixian, R.id.ll_chuxuka);
		Intent intent = forResult(tixian, SelectCardActivity.class).intent;
		SelectCardActivity cards = open(SelectCardActivity.class, intent);
		SwipeMenuListView lv = (SwipeMenuListView) cards.findViewById(R.id.replenish_listview);
		// `getChildCount` counts rows actually laid out, so this waits until the swipe list has
		// drawn both cards, not just loaded them.
		waitFor(() -> lv.getChildCount() == 2);
		// A long press on the second card opens a popup whose first entry asks to unbind, and the
		// alert's positive button confirms it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		((ViewGroup) popup()).getChildAt(0).performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> items(lv).getCount() == 1);
		// The server state confirms the unbind really removed a card of user `10001`, not just a
		// row on screen.
		assertEquals(1, Wallets.of(server.state).cardsOf("10001").size());
		lv.performItemClick(null, 0, 0);
		// Choosing the remaining card returns `type` 2, which the withdraw screen uses to show
		// that card in place of the unbound one.
		assertEquals(2, shadowOf(cards).getResultIntent().getIntExtra("type", 0));
		returnResult(tixian, intent, cards);
		assertEquals("招商银行(5678)", text(tixian, R.id.tv_yinhang));
	}

	@Test
	public void withdrawalLowersTheBalanceAndIsRefusedAboveIt() {
		login();
		TalreTixWalletActivity w = openWallet();
		click(w, R.id.ll_wallet_yue);
		BalanceActivity balance = follow(w, BalanceActivity.class);
		click(balance, R.id.btn_tixian);
		YuEtiXianActivity tixian = follow(balance, YuEtiXianActivity.class);
		waitFor(() -> tixian.pd == null);
		type(tixian, R.id.et_tixianjine, "600");
		click(tixian, R.id.btn_next);
		// 600 exceeds the 500.00 available, so nothing is sent and only the toast appears.
		assertEquals("提现金额不能超过可提现金额", ShadowToast.getTextOfLatestToast());
		type(tixian, R.id.et_tixianjine, "120");
		click(tixian, R.id.btn_next);
		typePassword(PAY_PASSWORD);
		waitFor(tixian::isFinishing);
		TiXianDetailActivity done = follow(tixian, TiXianDetailActivity.class);
		assertEquals("￥120.00", text(done, R.id.tv_tixianjine));
		// 50000 less 120.00 (12000) leaves 38000.
		assertEquals(38000, wallet("10001").balance);
	}

	@Test
	public void withdrawToATypedCard() {
		login();
		WithdrawalsActivity w = open(WithdrawalsActivity.class, new Intent().putExtra("yue", "500.00"));
		click(w, R.id.user_bank_layout);
		Intent pick = forResult(w, BankActivity.class).intent;
		BankActivity bank = open(BankActivity.class, pick);
		((ListView) bank.findViewById(R.id.lv_bank)).performItemClick(null, 0, 0);
		returnResult(w, pick, bank);
		type(w, R.id.ed_money, "500.01");
		type(w, R.id.ed_bank_card_number, "6222020200112233");
		type(w, R.id.et_write_bank_no_again, "6222020200112234");
		type(w, R.id.ed_account_name, "王明");
		click(w, R.id.tv_withdrawals);
		// The amount is checked before the card numbers: 500.01 is refused while the numbers still
		// differ.
		assertEquals("请输入小于等于500.00的提现金额", ShadowToast.getTextOfLatestToast());
		// Exactly the balance is allowed, so the limit is inclusive.
		type(w, R.id.ed_money, "500"); // the whole balance
		click(w, R.id.tv_withdrawals);
		assertEquals("两次银行卡输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		type(w, R.id.et_write_bank_no_again, "6222020200112233");
		click(w, R.id.tv_withdrawals);
		waitFor(w::isFinishing);
		// Withdrawing all 500.00 leaves 0, and the record at index 0 is this withdrawal, labelled
		// with the chosen bank and the card's last four digits.
		assertEquals(0, wallet("10001").balance);
		assertEquals("中国工商银行(2233)", wallet("10001").records.get(0).get("shuoMing").getAsString());
	}

	@Test
	public void erpIntoTheWalletAfterAWrongPasswordAndItsProgress() {
		login();
		TalreTixWalletActivity w = openWallet();
		click(w, R.id.ll_wallet_zhuanru);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		MoneyIntoActivity into = follow(w, MoneyIntoActivity.class);
		assertEquals("阳光校区-王小明", text(into, R.id.tv_student_accout));
		assertEquals("￥300.00", text(into, R.id.tv_erp_money));
		type(into, R.id.et_into_money, "100");
		click(into, R.id.btn_sure);
		// A wrong password raises a dialog whose retry button reopens password entry, so the
		// second password is typed without leaving the screen.
		typePassword("000000");
		waitForDialogText("支付密码错误");
		clickIn(alert(), R.id.tv_retry);
		typePassword(PAY_PASSWORD);
		waitFor(into::isFinishing);
		Intent result = started(into, ZhuanRuJieGuoDetailsActivity.class);
		assertEquals(1, result.getIntExtra("step", 0));
		// Moving 100 in raises the wallet from 50000 to 60000 and lowers the ERP student's 300.00
		// to 200.00.
		assertEquals(60000, wallet("10001").balance);
		assertEquals("200.00", wallet("10001").erpStudents.get(0).get("balance").getAsString());

		// The progress screen is opened directly with the transaction number of the record just
		// made, at `step` 2 instead of the 1 the transfer itself passed.
		String id = wallet("10001").records.get(0).get("jiaoYiHao").getAsString();
		Endpoint jinDu = server.endpoints().get("huoQuShenQingErpZhuanChuJingDu");
		server.add("huoQuShenQingErpZhuanChuJingDu", r -> { // the ERP side handled it at 10:00 and paid at 11:30
			// `p` is the first progress entry of the normal answer; adding both times makes the
			// screen fill its second and third stages.
			JsonObject o = (JsonObject) jinDu.handle(r), p = o.getAsJsonArray("list").get(0).getAsJsonObject();
			p.addProperty("chuLiZhongShiJian", "2026-12-16 10:00:00");
			p.addProperty("wanChengShiJian", "2026-12-16 11:30:00");
			return o;
		});
		ZhuanRuJieGuoDetailsActivity progress = open(ZhuanRuJieGuoDetailsActivity.class,
				new Intent().putExtra("step", 2).putExtra("jiaoYiLiuShuiId", id));
		waitFor(() -> "王小明-阳光校区".equals(text(progress, R.id.zhuanru_name)));
		assertEquals(progress.getString(R.string.zhuanru_tishi_6), text(progress, R.id.zhuanru_text_3));
		// Seconds are dropped when the stage times are shown.
		assertEquals("2026-12-16 10:00", text(progress, R.id.zhuanru_date_2));
		assertEquals("2026-12-16 11:30", text(progress, R.id.zhuanru_date_3));
		click(progress, R.id.zhuanru_call);
		assertEquals("tel:010-62345678", shadowOf(progress).getNextStartedActivity().getData().toString());
	}

	@Test
	public void walletToErpMovesTheAmountAndTheDetailClosesBoth() {
		login();
		TalreTixWalletActivity w = openWallet();
		click(w, R.id.ll_wallet_zhuanchu);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		// The ERP screen is started only after its data arrives, hence the wait on the next
		// started activity.
		MoneyToErpActivity out = follow(w, MoneyToErpActivity.class);
		assertEquals("￥500.00", text(out, R.id.tv_talretix_money));
		type(out, R.id.et_toerp_money, "50");
		click(out, R.id.btn_sure);
		typePassword(PAY_PASSWORD);
		Intent intent = forResult(out, MoneyToErpDeTail.class).intent;
		MoneyToErpDeTail detail = open(MoneyToErpDeTail.class, intent);
		// A loose `contains` is used since the detail text holds more than the ERP balance: 300.00
		// plus 50 gives 350.0.
		assertTrue(text(detail, R.id.tv_erp_yue).contains("350.0"));
		click(detail, R.id.btn_sure);
		// Confirming the detail returns a result that makes the transfer screen finish too.
		returnResult(out, intent, detail);
		assertTrue(out.isFinishing());
		// 50000 less 5000 leaves 45000.
		assertEquals(45000, wallet("10001").balance);
		assertEquals("350.00", wallet("10001").erpStudents.get(0).get("balance").getAsString());
	}

	@Test
	public void kaoLaBindShowsItsFormAndItsButtonDoesNothing() {
		login();
		KaoLaBindActivity bind = open(KaoLaBindActivity.class);
		assertEquals("考拉账号绑定", text(bind, R.id.tv_Top_Title));
		click(bind, R.id.tv_immediate_binding);
		assertEquals(null, shadowOf(bind).getNextStartedActivity());
	}
}
