package com.talretix.onehourclassroom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.activity.LoginActivity;
import com.talretix.onehourclassroom.activity.MainActivity;
import com.talretix.onehourclassroom.broadcast.HXLoginService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared test helper: the gateway stand-in on a free port with the proxy setting pointing at it,
 * screens opened as the app opens them, and waiting for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";
	protected GatewayServer server;

	@Before
	public void startGateway() {
		server = GatewayServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		MyApp.getInstance().asyncHttpClient.setProxy("127.0.0.1", server.getPort());
	}

	@After
	public void stopGateway() {
		server.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens a screen as Android would (created, started, resumed). */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent());
	}

	/** The screen that {@code from} started last, which must be {@code cls}. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
		return intent;
	}

	/** Opens the screen that {@code from} started last. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return open(cls, started(from, cls));
	}

	/** Hands the answer of a finished screen back to the screen that started it for a result. */
	protected static void returnResult(Activity from, Intent started, Activity child) {
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Runs the main looper until the condition holds (answers of the server arrive there). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until a toast with this text shows. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper's clock forward. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** A later start (tutorial seen) of the launcher. */
	protected static LoginActivity startApp() {
		app().getSharedPreferences("isfirstemploy", Context.MODE_PRIVATE).edit().putBoolean("isfirst", false).commit();
		LoginActivity login = open(LoginActivity.class);
		Intent splash = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).getNextStartedActivity();
		shadowOf(login).receiveResult(splash, Activity.RESULT_OK, null);
		return login;
	}

	/** Logs the seeded manager in through the login screen and returns the main screen. */
	protected MainActivity login() {
		return loginAs(PHONE);
	}

	/** Logs a seeded user in through the login screen (no saved account) and into the chat. */
	protected MainActivity loginAs(String phone) {
		app().getSharedPreferences("USER", Context.MODE_PRIVATE).edit().clear().commit();
		LoginActivity login = startApp();
		type(login, R.id.et_Phone, phone);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_Login);
		waitFor(login::isFinishing);
		Intent service = shadowOf(MyApp.getInstance()).getNextStartedService();
		assertTrue(service.getComponent().getClassName().equals(HXLoginService.class.getName()));
		Robolectric.buildService(HXLoginService.class, service).create().startCommand(0, 1);
		return follow(login, MainActivity.class);
	}
}
