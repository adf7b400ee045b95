/*
 * Tests the account flows against the test gateway: login, register, forgotten and changed
 * passwords, phone change, WeChat login and chat login. Most tests start from startApp(), fill a
 * screen, click, then use waitFor so the gateway's answer is handled on the main looper before
 * asserting. Server state, such as server.state, lastSmsCode and swapped endpoints, is read or
 * replaced through the inherited server field. The USER preferences hold the saved account that
 * later starts log in with.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.chat.EMChatManager;
import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;

import gateway.Endpoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * The USER preferences file is where the login screen saves userName, passwordStr and
	 * yingSheId, and the file a later start reads to log in on its own.
	 */
	private SharedPreferences user() {
		return app().getSharedPreferences("USER", Context.MODE_PRIVATE);
	}

	@Test
	public void loginOpensMainScreenAndSavesTheAccount() {
		// login() clears USER first, so the saved values checked below come from this login only.
		login();
		assertEquals("10001", MyApp.getInstance().getLoginUser().getYongHuId());
		assertEquals(PHONE, user().getString("userName", null));
		assertEquals(PASSWORD, user().getString("passwordStr", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = startApp();
		type(login, R.id.et_Phone, PHONE);
		type(login, R.id.et_password, "wrong1");
		click(login, R.id.btn_Login);
		// Waits for any toast rather than one text, so a different server message still fails the
		// assertEquals below instead of timing out.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A body that is not JSON must still dismiss the progress dialog; waiting for pd to be
		// null shows the screen recovered.
		server.add("dengLu", r -> "<html>502 Bad Gateway</html>"); // not JSON: the dialog goes
		click(login, R.id.btn_Login);
		waitFor(() -> login.pd == null);
		// A success code whose list is not a user list must not finish the login screen, as the
		// final assertFalse checks.
		server.add("dengLu", r -> "{\"code\":\"1\",\"list\":\"none\"}"); // success, but no user list
		click(login, R.id.btn_Login);
		waitFor(() -> login.pd == null);
		assertFalse(login.isFinishing());
	}

	@Test
	public void invalidPhoneIsRefusedBeforeAnyRequest() {
		LoginActivity login = startApp();
		type(login, R.id.et_Phone, "12345");
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_Login);
		// The 5-digit number fails the 11-digit check, so a toast shows and no screen is started.
		assertEquals("请输入11位合法手机号码！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void laterStartLogsInWithTheSavedAccountOnce() {
		// With an account saved, startApp() makes the login screen log in without any typing.
		user().edit().putString("userName", PHONE).putString("passwordStr", PASSWORD).commit();
		LoginActivity login = startApp();
		waitFor(login::isFinishing);
		started(login, MainActivity.class);
		// A second started intent would mean the automatic login ran twice.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void weChatLoginRegistersAndBindsThenLogsInByTheMapping() {
		LoginActivity login = startApp();
		click(login, R.id.ll_weiXin);
		// Before the sharesdk.Wechat properties are set, the WeChat click only shows the install
		// prompt.
		assertEquals("请安装微信", ShadowToast.getTextOfLatestToast()); // no client signed in
		String phone = "13900139002";
		System.setProperty("sharesdk.Wechat.userId", "wx-new-1");
		System.setProperty("sharesdk.Wechat.userName", "微信小王");
		try {
			// The properties give the WeChat id and nickname; the id is bound to no account, so
			// the login screen opens a screen for a result carrying yingSheId.
			click(login, R.id.ll_weiXin); // an id bound to no account: register with its profile
			waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
			Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
			assertEquals("wx-new-1", intent.getStringExtra("yingSheId"));
			registerAndLogIn(login, intent, phone);
			// The nickname from the WeChat profile becomes niCheng of the newly registered user on
			// the server.
			assertEquals("微信小王", server.state.userByPhone(phone).get("niCheng"));

			user().edit().clear().commit(); // on another start, the bound id logs in straight away
			LoginActivity again = startApp();
			// Keeps the real handler so it can be put back once the not-JSON answer has been
			// tried.
			Endpoint diSanFang = server.endpoints().get("diSanFangDengLu");
			server.add("diSanFangDengLu", r -> "<html>502 Bad Gateway</html>"); // not JSON: the dialog goes
			click(again, R.id.ll_weiXin);
			waitFor(() -> again.pd == null);
			server.add("diSanFangDengLu", diSanFang);
			click(again, R.id.ll_weiXin);
			waitFor(again::isFinishing);
			started(again, MainActivity.class);
			assertEquals("wx-new-1", user().getString("yingSheId", null));
		} finally {
			System.clearProperty("sharesdk.Wechat.userId");
			System.clearProperty("sharesdk.Wechat.userName");
		}
		// No WeChat properties are set now, so only the yingSheId saved in USER can log this start
		// in.
		LoginActivity next = startApp(); // and the start after that logs in by the saved mapping id
		waitFor(next::isFinishing);
		started(next, MainActivity.class);
		assertEquals(phone, MyApp.getInstance().getLoginUser().getDianHua());
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		LoginActivity login = startApp();
		click(login, R.id.tv_newUserRsg);
		registerAndLogIn(login, started(login, RegisterActivity.class), "13900139000");
	}

	/** Fills the register screen that the login screen started, registers, and the login follows. */
	private void registerAndLogIn(LoginActivity login, Intent intent, String phone) {
		RegisterActivity register = open(RegisterActivity.class, intent);
		type(register, R.id.et_Phone, phone);
		click(register, R.id.tv_getCode);
		// The SMS code is read from the gateway after the request reaches it, since the screen
		// never shows it.
		waitFor(() -> server.lastSmsCode(phone) != null);
		type(register, R.id.et_msgCode, server.lastSmsCode(phone));
		type(register, R.id.et_password, "abcdef");
		type(register, R.id.et_password2, "abcdef");
		click(register, R.id.btn_register);
		waitFor(register::isFinishing);
		returnResult(login, intent, register);
		waitFor(login::isFinishing);
		started(login, MainActivity.class);
		assertEquals(phone, MyApp.getInstance().getLoginUser().getDianHua());
	}

	@Test
	public void registerWithAWrongCodeShowsTheServersMessage() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.et_Phone, "13900139001");
		click(register, R.id.tv_getCode);
		waitFor(() -> server.lastSmsCode("13900139001") != null);
		// Picks a code that cannot match: if the gateway sent 000000 it types 111111, otherwise
		// 000000.
		type(register, R.id.et_msgCode, "000000".equals(server.lastSmsCode("13900139001")) ? "111111" : "000000");
		type(register, R.id.et_password, "abcdef");
		type(register, R.id.et_password2, "abcdef");
		click(register, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgotPasswordThenLogInWithTheNewOne() {
		LoginActivity login = startApp();
		click(login, R.id.tv_forgetPsw);
		Intent intent = started(login, ForgetPswActivity.class);
		ForgetPswActivity forget = open(ForgetPswActivity.class, intent);
		type(forget, R.id.et_Phone, PHONE);
		click(forget, R.id.tv_getAuthCode);
		waitFor(() -> server.lastSmsCode(PHONE) != null);
		type(forget, R.id.et_msgCode, server.lastSmsCode(PHONE));
		type(forget, R.id.et_NewPassword, "newpass1");
		click(forget, R.id.tv_submit);
		waitFor(forget::isFinishing);
		// The login screen then logs in with the new password and saves it, so passwordStr becomes
		// newpass1.
		returnResult(login, intent, forget);
		waitFor(login::isFinishing);
		started(login, MainActivity.class);
		assertEquals("newpass1", user().getString("passwordStr", null));
	}

	@Test
	public void changePasswordHoldsOnTheServer() {
		login();
		ChangePswActivity change = open(ChangePswActivity.class);
		type(change, R.id.et_oldPsw, PASSWORD);
		type(change, R.id.et_NewPsw, "changed1");
		type(change, R.id.et_NewPsw2, "changed1");
		click(change, R.id.tv_submit);
		waitFor(change::isFinishing);
		assertEquals("changed1", server.state.userByPhone(PHONE).password);
	}

	@Test
	public void changePhoneHoldsOnTheServer() {
		login();
		ChangePhoneActivity change = open(ChangePhoneActivity.class);
		String phone = "13700137000";
		type(change, R.id.et_NewPhone, phone);
		click(change, R.id.tv_getAuthCode);
		waitFor(() -> server.lastSmsCode(phone) != null);
		type(change, R.id.et_oldPsw, PASSWORD);
		type(change, R.id.et_code, server.lastSmsCode(phone));
		click(change, R.id.tv_submit);
		waitFor(change::isFinishing);
		// The new phone now belongs to user 10001, so the same account was moved rather than a new
		// one made.
		assertEquals("10001", server.state.userByPhone(phone).id);
	}

	@Test
	public void loginAlsoLogsIntoTheChatService() {
		login(); // runs the HXLoginService that the login started
		// login() ran HXLoginService's start command, which logs the user id into the chat
		// manager.
		assertEquals("10001", EMChatManager.getInstance().getCurrentUser());
		assertEquals("10001", MyApp.getInstance().getUserName());
		assertTrue(MyApp.getInstance().isLogin());
	}
}
