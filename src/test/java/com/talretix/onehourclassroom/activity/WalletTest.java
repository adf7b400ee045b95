/*
 * Drives the wallet screens end to end against the gateway server, checking both what the UI shows
 * (texts, toasts, dialogs, started intents) and the server's wallet state through wallet(userId).
 * Money is kept in hundredths: the seeded 50000 of 10001 is shown as ￥500.00, so each payment is
 * checked by subtracting the amount times 100. Screens are reached with open or follow, and
 * results of for-result starts are handed back with returnResult before the caller's next step, so
 * each test walks the screens in the order a user would.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.paychannel.PayChannel;
import com.talretix.onehourclassroom.R;
import com.zxing.activity.CaptureActivity;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gateway.Endpoint;
import gateway.GatewayServer;
import gateway.Wallets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zom.easemob.chatuidemo.activity.ChatActivity;

/** [D] The wallet: balance, payment password, recharge, scan to pay, records, transfer. */
public class WalletTest extends WalletScreens {

	@Test
	public void walletShowsTheBalanceAndOfflineEntriesSaySo() {
		login();
		TalreTixWalletActivity w = openWallet();
		assertEquals("￥500.00", text(w, R.id.tv_balance));
		// With no active network the transfer entry refuses before starting anything, so only a
		// toast appears and the started-activity queue stays empty.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(w, R.id.ll_wallet_zhuanzhang);
		assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("当前网络不可用，请检查"));
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void firstUseAsksForAPasswordAndSetsItTwiceTheSame() {
		loginAs("13800138001");
		TalreTixWalletActivity w = openWallet();
		// User 10002 has no payment password yet, so the recharge entry first shows a confirm
		// dialog whose sure button starts SetPayPswActivity flagged first.
		click(w, R.id.ll_wallet_chongzhi);
		clickIn(alert(), R.id.dialog_del_friend_sure);
		Intent intent = started(w, SetPayPswActivity.class);
		assertTrue(intent.getBooleanExtra("first", false));
		SetPayPswActivity set = open(SetPayPswActivity.class, intent);
		// A 4-digit entry is refused before anything is sent; leaving then asks whether to give
		// up, and cancelling keeps the screen open.
		type(set, R.id.psw_input, "1122");
		click(set, R.id.btn_tijiao);
		assertEquals("请输入6位数新密码", ShadowToast.getTextOfLatestToast());
		click(set, R.id.ll_Top_Back);
		assertEquals("是否放弃修改支付密码？", text(alert().getWindow().getDecorView(), R.id.dialog_del_friend_title));
		clickIn(alert(), R.id.dialog_del_friend_cancel);
		assertFalse(set.isFinishing());
		// The new password is taken twice: 112233 then 332211 differ and are refused, and only the
		// matching pair 112233/112233 reaches the server.
		type(set, R.id.psw_input, "112233");
		click(set, R.id.btn_tijiao);
		type(set, R.id.psw_input, "332211");
		click(set, R.id.btn_tijiao);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.psw_input, "112233");
		click(set, R.id.btn_tijiao);
		type(set, R.id.psw_input, "112233");
		click(set, R.id.btn_tijiao);
		waitFor(set::isFinishing);
		assertEquals("112233", wallet("10002").payPassword);
	}

	@Test
	public void changePasswordAfterCheckingTheOldOne() {
		login();
		TalreTixWalletActivity w = openWallet();
		// The event button opens a popup menu; its payment-management item leads to the
		// change-password screen, which checks the old password first.
		click(w, BaseActivity.EVENT_ID);
		popup().findViewById(R.id.item_zhifuguanli).performClick();
		PayManagerActivity pay = follow(w, PayManagerActivity.class);
		click(pay, R.id.ll_xiugaimima);
		SetPayPswActivity set = follow(pay, SetPayPswActivity.class);
		type(set, R.id.psw_input, PAY_PASSWORD);
		click(set, R.id.btn_tijiao);
		// An accepted old password clears the field for the new one, so the test waits for the
		// empty field before typing.
		waitFor(() -> text(set, R.id.psw_input).isEmpty());
		type(set, R.id.psw_input, "246810");
		click(set, R.id.btn_tijiao);
		type(set, R.id.psw_input, "246810");
		click(set, R.id.btn_tijiao);
		waitFor(set::isFinishing);
		assertEquals("246810", wallet("10001").payPassword);
	}

	@Test
	public void forgotPasswordIsResetWithTheSmsCode() {
		login();
		// The wallet screen is never opened here, so its static mimaOk is set by hand before
		// PayManagerActivity opens.
		TalreTixWalletActivity.mimaOk = true;
		PayManagerActivity pay = open(PayManagerActivity.class);
		click(pay, R.id.ll_wangjimima);
		TestPhoneActivity phone = follow(pay, TestPhoneActivity.class);
		click(phone, R.id.tv_getAuthCode);
		waitFor(() -> server.lastSmsCode(PHONE) != null);
		type(phone, R.id.et_msgCode, server.lastSmsCode(PHONE));
		click(phone, R.id.btn_next);
		// The phone screen starts SetPayPswActivity for a result; handing that result back is what
		// finishes the phone screen.
		Intent intent = forResult(phone, SetPayPswActivity.class).intent;
		SetPayPswActivity set = open(SetPayPswActivity.class, intent);
		type(set, R.id.psw_input, "864200");
		click(set, R.id.btn_tijiao);
		type(set, R.id.psw_input, "864200");
		click(set, R.id.btn_tijiao);
		waitFor(set::isFinishing);
		returnResult(phone, intent, set);
		assertTrue(phone.isFinishing());
		assertEquals("864200", wallet("10001").payPassword);
	}

	@Test
	public void wrongPaymentPasswordThenLockAfterThree() {
		login();
		// Each wrong 6-digit password gets an error dialog and the third locks payment; after that
		// even the right password is refused, the balance stays 50000 and lockedUntil lies in the
		// future.
		TransferDetailsActivity t = open(TransferDetailsActivity.class, new Intent().putExtra("yongHuId", "10002")
				.putExtra("xianShiMing", "阳光课堂").putExtra("keYongJinE", "500.00"));
		type(t, R.id.et_jine, "10");
		click(t, R.id.btn_ok);
		typePassword("000000");
		waitForDialogText("支付密码错误");
		clickIn(alert(), R.id.tv_retry);
		typePassword("000001");
		waitForDialogText("支付密码错误");
		clickIn(alert(), R.id.tv_retry);
		typePassword("000002");
		waitForDialogText("现已锁定支付");
		clickIn(alert(), R.id.tv_retry);
		click(t, R.id.btn_ok);
		typePassword(PAY_PASSWORD);
		waitForDialogText("现已锁定支付");
		assertEquals(50000, wallet("10001").balance);
		assertTrue(wallet("10001").lockedUntil > System.currentTimeMillis());
	}

	@Test
	public void rechargeIsAnsweredUnpaidUnlessTheChannelSaysPaid() {
		login();
		TalreTixWalletActivity w = openWallet();
		// Without answerNextPaid the pay channel reports unpaid, so the screen stays, a toast says
		// nothing was credited and the balance is still 50000.
		click(w, R.id.ll_wallet_chongzhi);
		ChongZhiActivity pay = follow(w, ChongZhiActivity.class);
		type(pay, R.id.et_chongzhi_jine, "50");
		click(pay, R.id.btn_chongzhi_ok);
		waitForToast("支付未完成，充值未到账");
		assertFalse(pay.isFinishing());
		assertEquals(50000, wallet("10001").balance);

		click(w, R.id.ll_wallet_yue);
		BalanceActivity balance = follow(w, BalanceActivity.class);
		assertEquals("620.00", text(balance, R.id.tv_zongJinE));
		click(balance, R.id.btn_chongzhi);
		Intent intent = forResult(balance, ChongZhiActivity.class).intent;
		ChongZhiActivity pay2 = open(ChongZhiActivity.class, intent);
		type(pay2, R.id.et_chongzhi_jine, "20");
		// answerNextPaid makes the channel report the next payment as paid, so pay2 finishes with
		// RESULT_OK and returning that result finishes the balance screen too.
		PayChannel.answerNextPaid();
		click(pay2, R.id.btn_chongzhi_ok);
		waitFor(pay2::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay2).getResultCode());
		returnResult(balance, intent, pay2);
		assertTrue(balance.isFinishing());
	}

	@Test
	public void scanToPayAGoodCodeAndRefuseABadOne() {
		login();
		TalreTixWalletActivity w = openWallet();
		// A code that is not payment JSON leads to no SurePayActivity start and a 二维码错误 toast.
		assertEquals(null, scanResult(w, "not a payment code"));
		assertEquals("二维码错误", ShadowToast.getTextOfLatestToast());
		String code = "{\"studentId\":\"S1001\",\"schoolId\":\"SC01\",\"corpCode\":\"C001\",\"guardAccount\":\"13800138000\","
				+ "\"money\":\"120\",\"subject\":\"秋季数学课时费\",\"chargeType\":\"1\",\"sign\":\"e3b7c1a9d2f04b6a\"}";
		Intent intent = scanResult(w, code);
		SurePayActivity sure = open(SurePayActivity.class, intent);
		assertEquals("秋季数学课时费", text(sure, R.id.tv_goods_name));
		click(sure, R.id.btn_sure);
		clickIn(alert(), R.id.tv_sure);
		// Paying the 120 bill with the right password takes 12000 from 50000, leaving 38000.
		typePassword(PAY_PASSWORD);
		waitForDialogText("支付成功");
		assertEquals(38000, wallet("10001").balance);

		JsonObject bill = Wallets.of(server.state).bills.get(0).deepCopy(); // the school's next bill
		bill.addProperty("sign", "5dee1b0e17f0ac56");
		bill.remove("zhiFuZhuangTai");
		Wallets.of(server.state).bills.add(bill);
		CountDownLatch left = new CountDownLatch(1); // its answer comes after the screen is gone
		// The payment endpoint is wrapped so its answer waits for the latch, up to 15 seconds,
		// after which it answers null. The screen is destroyed before the latch is released, so
		// the late answer is handled without it, and the second 120 still goes through: 38000 -
		// 12000 = 26000.
		Endpoint pay = server.endpoints().get("zhiFuSaoYiSaoErp");
		server.add("zhiFuSaoYiSaoErp", r -> left.await(15, TimeUnit.SECONDS) ? pay.handle(r) : null);
		ActivityController<SurePayActivity> again = Robolectric.buildActivity(SurePayActivity.class,
				scanResult(w, code.replace("e3b7c1a9d2f04b6a", "5dee1b0e17f0ac56"))).setup();
		click(again.get(), R.id.btn_sure);
		clickIn(alert(), R.id.tv_sure);
		typePassword(PAY_PASSWORD);
		// before is the dialog shown while the request is held, so a different latest dialog means
		// the late answer has arrived.
		Dialog before = ShadowDialog.getLatestDialog();
		again.pause().stop().destroy();
		left.countDown();
		waitFor(() -> ShadowDialog.getLatestDialog() != before);
		assertEquals(26000, wallet("10001").balance);
	}

	@Test
	public void transactionPagesWithMonthHeadersAndTheirDetails() {
		login();
		TalreTixWalletActivity w = openWallet();
		click(w, BaseActivity.EVENT_ID);
		popup().findViewById(R.id.item_jiaoyijilu).performClick();
		TransactionRecordActivity records = follow(w, TransactionRecordActivity.class);
		ListView lv = (ListView) records.findViewById(R.id.listview);
		// The first page holds 10 rows; the footer's 查看更多 adds a second page of 2, for 12.
		waitFor(() -> items(lv).getCount() == 10);
		// The footer is the last view of the full adapter, which items() leaves out.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		((ViewGroup) footer).getChildAt(0).performClick(); // "查看更多"
		waitFor(() -> items(lv).getCount() == 12);
		// Each month's first row carries its header: row 0 starts 2026年11月 and row 7 starts
		// 2026年10月.
		assertEquals("2026年11月", text(row(lv, 0), R.id.tv_year_month));
		assertEquals("2026年10月", text(row(lv, 7), R.id.tv_year_month));
		assertEquals("11-28  10:12", text(row(lv, 0), R.id.tv_month_day_time));
		lv.performItemClick(null, 1, 0);
		JiaoYiDetailsActivity details = follow(records, JiaoYiDetailsActivity.class);
		assertEquals("￥200.00", text(details, R.id.tv_jinqian));
		assertEquals("2026-11-28 10:12", text(details, R.id.tv_time));
		click(details, R.id.btn_ok);
		assertEquals("tel:400-000-0000", shadowOf(details).getNextStartedActivity().getData().toString());
	}

	@Test
	public void transferMovesMoneyToThePayeeAndOpensTheChat() {
		login();
		TalreTixWalletActivity w = openWallet();
		click(w, R.id.ll_wallet_zhuanzhang);
		TransferActivity payees = follow(w, TransferActivity.class);
		ListView lv = (ListView) payees.findViewById(R.id.listview);
		// The payee list loads 2 entries; typing yangguang into the name field filters it to the
		// single match.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		type(payees, R.id.et_name, "yangguang");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		TransferDetailsActivity t = follow(payees, TransferDetailsActivity.class);
		// 600 is more than the 500.00 balance and is refused with a toast before any password
		// dialog.
		type(t, R.id.et_jine, "600");
		click(t, R.id.btn_ok);
		assertEquals("转账金额不能大于账户余额", ShadowToast.getTextOfLatestToast());
		type(t, R.id.et_jine, "20");
		type(t, R.id.et_addbeizhu, "场地费");
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
		try {
			click(t, R.id.btn_ok);
		} finally {
			Locale.setDefault(locale);
		}
		// The right password moves 20.00: the payer goes from 50000 to 48000, the payee ends at
		// 10000, a chat with the payee opens, and the payer's newest record joins the payee name
		// and the note.
		typePassword(PAY_PASSWORD);
		waitFor(t::isFinishing);
		Intent chat = started(t, ChatActivity.class);
		assertEquals("10002", chat.getStringExtra("yongHuId"));
		assertEquals("20.00", chat.getStringExtra("jinQian"));
		assertEquals(48000, wallet("10001").balance);
		assertEquals(10000, wallet("10002").balance);
		assertEquals("转给阳光课堂：场地费", wallet("10001").records.get(0).get("shuoMing").getAsString());
	}

	@Test
	public void erpTransferWithoutStudentAccountsShowsTheServersMessage() {
		wallet("10002").payPassword = "112233";
		loginAs("13800138001");
		TalreTixWalletActivity w = openWallet();
		click(w, R.id.ll_wallet_zhuanru);
		// With the default gateway the transfer-in entry shows a dialog saying no ERP student
		// account is linked, and starts no screen.
		waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还没有关联ERP学生账户"));
		assertNull(shadowOf(w).getNextStartedActivity());
		server.add("huoQuErpXueShengXinXiLieBiao", r -> GatewayServer.ok("获取成功")); // a gateway that answers an empty list
		click(w, R.id.ll_wallet_zhuanru);
		// peekNextStartedActivity waits without consuming the start, so follow can still take it.
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		assertFalse(follow(w, MoneyIntoActivity.class).isFinishing());
		click(w, R.id.ll_wallet_zhuanchu);
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		assertFalse(follow(w, MoneyToErpActivity.class).isFinishing());
	}

	/** Scans the code through the scanner screen; the SurePayActivity intent it leads to, or null. */
	private static Intent scanResult(TalreTixWalletActivity w, String code) {
		click(w, R.id.ll_wallet_saoyisao);
		Intent intent = forResult(w, CaptureActivity.class).intent;
		// The scanner's plain start record is drained too, so the last getNextStartedActivity
		// returns only what the scan leads to: a SurePayActivity intent, or null for a refused
		// code.
		shadowOf(w).getNextStartedActivity();
		CaptureActivity capture = open(CaptureActivity.class, intent);
		// The code is typed into the capture screen's first EditText and confirmed with its first
		// Button, both found depth first under the decor view.
		first(capture.getWindow().getDecorView(), EditText.class).setText(code);
		first(capture.getWindow().getDecorView(), Button.class).performClick();
		returnResult(w, intent, capture);
		return shadowOf(w).getNextStartedActivity();
	}
}
