/*
 * Covers logout, safe exit, third-party account binding, feedback, the about and agreement screens
 * and sharing. Each test drives activities through the AppTest helpers and checks both the UI and
 * the fake server's stored state. press finds a button by its text inside the newest dialog with
 * the recursive find, clicks it and then idles the main looper. NoExit lets the safe-exit test
 * observe a System.exit call without ending the test JVM. Tests that set sharesdk.* system
 * properties clear them in finally, so a failing test leaves none behind.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.SharedUtils;
import cn.sharesdk.wechat.friends.Wechat;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.AboutAppActivity;
import com.talretix.onehourclassroom.broadcast.HXLoginService;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;
import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	private static SharedPreferences user() {
		return app().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	/** Presses the button of the showing confirm dialog that reads {@code label}. */
	private static void press(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must still be showing, so a dismissed dialog from an earlier step is never
		// pressed.
		assertTrue(dialog.isShowing());
		// The search starts at the dialog's decor view, so buttons anywhere in its layout are
		// found.
		Button button = find(dialog.getWindow().getDecorView(), label);
		assertNotNull(label, button);
		button.performClick();
		// Idling the main looper runs the tasks the click posted before the caller goes on to
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button find(View v, String label) {
		// Depth-first search, children in order: the first Button whose text equals label wins,
		// and the result is null when there is none. contentEquals compares the label with the
		// button's CharSequence text.
		if (v instanceof Button && label.contentEquals(((Button) v).getText()))
			return (Button) v;
		// The instanceof test in the loop condition means a leaf view skips the loop and falls
		// through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = find(((ViewGroup) v).getChildAt(i), label);
			if (b != null)
				return b;
		}
		return null;
	}

	/** Turns the app's System.exit into a SecurityException and notes it. */
	private static class NoExit extends SecurityManager {
		volatile boolean exited;

		/**
		 * Every permission check other than exit is allowed, so installing this manager changes
		 * nothing else.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// exited is set before the throw and is volatile, so a waitFor condition reading it
			// sees the write even if exit ran on another thread.
			exited = true;
			throw new SecurityException("System.exit(" + status + ")");
		}
	}

	@Test
	public void logoutSignsOutOfAppAndChatAndShowsLogin() {
		MainActivity main = login();
		// The login recorded a start of HXLoginService; the test runs it by hand from that intent
		// so the chat manager has a current user before logout.
		Intent service = shadowOf(MyApp.getInstance()).getNextStartedService();
		Robolectric.buildService(HXLoginService.class, service).create().startCommand(0, 1);
		assertEquals("10001", EMChatManager.getInstance().getCurrentUser());
		SettingsActivity settings = open(SettingsActivity.class);
		click(settings, R.id.tv_exitUser);
		press("确定");
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		started(settings, LoginActivity.class);
		assertFalse(MyApp.getInstance().isLogin());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// Logout blanks the stored password and yingSheId to empty strings; a null default here
		// would instead show that the keys had been removed.
		assertEquals("", user().getString("passwordStr", null));
		assertEquals("", user().getString("yingSheId", null));
		assertTrue(main.isFinishing());
		// The server also marks the user offline.
		assertFalse(server.state.userById("10001").online);
	}

	@Test
	public void safeExitAfterAWeChatLoginThenNextStartShowsLoginWithoutLoggingIn() {
		LoginActivity first = startApp();
		// The sharesdk.Wechat.userId property is set only around the WeChat login click and
		// cleared in finally.
		System.setProperty("sharesdk.Wechat.userId", "wx-seed-10001");
		try {
			click(first, R.id.ll_weiXin);
			waitFor(first::isFinishing);
		} finally {
			System.clearProperty("sharesdk.Wechat.userId");
		}
		started(first, MainActivity.class);
		AccountSettingActivity account = open(AccountSettingActivity.class);
		click(account, R.id.tv_safetyExit);
		// The manager is installed only around the confirm press and removed in finally. The app's
		// exit then either surfaces as a SecurityException caught here, or is noted on another
		// thread while waitFor waits.
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);
		try {
			press("确定");
			waitFor(() -> noExit.exited);
		} catch (SecurityException expected) {
			// the app ended itself
		} finally {
			System.setSecurityManager(null);
		}
		// exited is checked outside the try, so the test fails if no exit was attempted at all.
		assertTrue(noExit.exited);
		assertTrue(account.isFinishing());
		assertFalse(MyApp.getInstance().isLogin());
		assertFalse(server.state.userById("10001").online);
		LoginActivity login = startApp();
		assertNull(login.pd); // no auto-login was started, by phone or by the WeChat mapping
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void accountSettingsShowsBindingStateAndOpensItsScreens() {
		login();
		SettingsActivity settings = open(SettingsActivity.class);
		click(settings, R.id.rl_accountSetting);
		AccountSettingActivity account = follow(settings, AccountSettingActivity.class);
		ToggleButton weixin = account.findViewById(R.id.togB_weixinBind);
		ToggleButton qq = account.findViewById(R.id.togB_qqBind);
		waitFor(weixin::isChecked); // the seeded manager has WeChat bound, not QQ
		assertFalse(qq.isChecked());
		// With no QQ user id property set, the QQ toggle stays off and a toast asks for the
		// client.
		click(account, R.id.togB_qqBind);
		assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
		assertFalse(qq.isChecked());
		// Switching WeChat off is refused, so the toggle stays on and the server still holds the
		// binding.
		click(account, R.id.togB_weixinBind);
		assertEquals("暂不支持取消绑定", ShadowToast.getTextOfLatestToast());
		assertTrue(weixin.isChecked());
		// In thirdParty, key 1 holds the WeChat id and key 2 the QQ id, as this assertion and the
		// QQ one below show.
		assertEquals("wx-seed-10001", server.state.userById("10001").thirdParty.get("1"));
		System.setProperty("sharesdk.QQ.userId", "qq-10001");
		try {
			click(account, R.id.togB_qqBind); // the QQ client's account is bound, then switched on
			waitFor(qq::isChecked);
		} finally {
			System.clearProperty("sharesdk.QQ.userId");
		}
		assertTrue(ShadowToast.showedToast("绑定成功"));
		assertEquals("qq-10001", server.state.userById("10001").thirdParty.get("2"));
		click(account, R.id.ll_changePhone);
		started(account, ChangePhoneActivity.class);
		click(account, R.id.ll_changePassword);
		started(account, ChangePswActivity.class);
		AccountSettingActivity again = open(AccountSettingActivity.class); // the next visit shows it
		waitFor(((ToggleButton) again.findViewById(R.id.togB_qqBind))::isChecked);
	}

	@Test
	public void bindingAnAccountBoundToAnotherUserOrFailingSaysSo() {
		// This logs in as the manager stored as 10002, who has no bindings yet.
		loginAs("13800138001");
		AccountSettingActivity account = open(AccountSettingActivity.class);
		System.setProperty("sharesdk.Wechat.userId", "wx-seed-10001"); // the WeChat account of 10001
		System.setProperty("sharesdk.QQ.userId", "qq-10002");
		try {
			click(account, R.id.togB_weixinBind);
			waitForToast("已被绑定");
			// From here on the binding endpoint throws, so the QQ attempt meets a server error and
			// the app shows the failure toast.
			server.add("bangDingDiSanFang", r -> {
				throw new IllegalStateException("binding store down");
			});
			click(account, R.id.togB_qqBind);
			waitForToast("绑定失败");
		} finally {
			System.clearProperty("sharesdk.Wechat.userId");
			System.clearProperty("sharesdk.QQ.userId");
		}
		// Neither attempt stored anything for 10002, and the WeChat toggle is left off.
		assertTrue(server.state.userById("10002").thirdParty.isEmpty());
		assertFalse(((ToggleButton) account.findViewById(R.id.togB_weixinBind)).isChecked());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		login();
		SettingsActivity settings = open(SettingsActivity.class);
		click(settings, R.id.rl_feedback);
		FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
		// Whitespace-only text counts as empty: it is refused and the screen stays open.
		type(feedback, R.id.et_content, "   ");
		click(feedback, R.id.ll_Top_Event);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.et_content, "希望增加夜间课时");
		// The counter shows how many characters remain: 292 after the 8-character text, which
		// gives a limit of 300.
		assertEquals("还可输入292个字符", text(feedback, R.id.tv_textLength));
		click(feedback, R.id.ll_Top_Event);
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server keeps the feedback in the user's yiJianFanKui array, with fanKuiLaiYuan set
		// to 1.
		JsonArray kept = server.state.userById("10001").data.getAsJsonArray("yiJianFanKui");
		assertEquals(1, kept.size());
		assertEquals("希望增加夜间课时", kept.get(0).getAsJsonObject().get("fanKuiNeiRong").getAsString());
		assertEquals("1", kept.get(0).getAsJsonObject().get("fanKuiLaiYuan").getAsString());
	}

	@Test
	public void aboutScreensShowTheServersText() {
		AboutActivity about = open(AboutActivity.class);
		// Each about screen starts empty and is filled from the server, so the test waits for text
		// before checking how it ends.
		waitFor(() -> !text(about, R.id.textView1).isEmpty());
		assertTrue(text(about, R.id.textView1).endsWith("客服电话：400-000-0000。"));
		AboutAppActivity aboutApp = open(AboutAppActivity.class);
		waitFor(() -> !text(aboutApp, R.id.tv_content).isEmpty());
		assertTrue(text(aboutApp, R.id.tv_content).endsWith("客服电话:400-000-0000。"));
	}

	@Test
	public void userAgreementShowsTitleAndHalfWidthText() {
		RegisterActivity register = open(RegisterActivity.class);
		click(register, R.id.tv_xieyi);
		YongHuXieYiActivity xieYi = follow(register, YongHuXieYiActivity.class);
		waitFor(() -> !text(xieYi, R.id.tv_yonghu_xieyi_content).isEmpty());
		assertEquals("壹家教课堂端用户使用协议", text(xieYi, R.id.tv_yonghu_xieyi_biaoti));
		// The brackets and exclamation mark in the expected text are half-width, so the screen
		// must show them that way.
		assertEquals("1.本协议是您与壹家教之间关于使用课堂端服务的约定。 2.请妥善保管账号和密码(ABC)!",
				text(xieYi, R.id.tv_yonghu_xieyi_content));
	}

	@Test
	public void evaluateAppAndTestDemoShowTheirLayouts() {
		EvaluateAppActivity evaluate = open(EvaluateAppActivity.class);
		click(evaluate, R.id.tv_sureevaluate);
		// An empty review is refused with a toast; a non-empty one is accepted and finishes the
		// screen.
		assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
		type(evaluate, R.id.et_evaluate, "很好用");
		click(evaluate, R.id.tv_sureevaluate);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertTrue(evaluate.isFinishing());
		TestDemo1Activity demo = open(TestDemo1Activity.class);
		// The demo screen only needs to inflate a layout that contains base_context.
		assertNotNull(demo.findViewById(R.id.base_context));
	}

	@Test
	public void shareIsBuiltWithTheLauncherIconAndTaken() {
		SettingsActivity from = open(SettingsActivity.class);
		// OnekeyShare.lastShown exposes the parameters of the latest share. The title must begin
		// with the fixed greeting followed by the name passed in.
		SharedUtils.showShare(from, "阳光课堂");
		Map<String, Object> share = OnekeyShare.lastShown().getParams();
		assertTrue(((String) share.get("title")).startsWith("Hi~这里是壹家教-阳光课堂，"));
		// imagePath must point to a file that exists and is not empty.
		assertTrue(new File((String) share.get("imagePath")).length() > 0);
		SharedUtils.showShare_2(from, Wechat.NAME, "邀请好友!", "来壹家教上课", false);
		share = OnekeyShare.lastShown().getParams();
		assertEquals(Wechat.NAME, share.get("platform"));
		// This call must yield silent TRUE, the given platform and the given text.
		assertEquals(Boolean.TRUE, share.get("silent"));
		assertEquals("来壹家教上课", share.get("text"));
		assertTrue(new File((String) share.get("imagePath")).length() > 0);
	}
}
