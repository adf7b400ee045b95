package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.LoginActivity;
import com.talretix.onehourclassroom.activity.MainActivity;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of `bash stubs/start`: starts the gateway stand-in and the app from its launcher
 * as Android would (MyApp created, then LoginActivity), follows the screens it opens (the tutorial
 * on a first start, the splash, a login of the seeded manager 13800138000), prints the texts of
 * the screen it reaches (the main screen's home tab, filled) and saves its screenshot as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		GatewayServer server = GatewayServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		com.talretix.onehourclassroom.MyApp.getInstance().asyncHttpClient.setProxy("127.0.0.1", server.getPort());
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get(), screen = login;
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null && !screen.isFinishing()
				&& next.getComponent().getClassName().endsWith("GuidanceActivity")) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The tutorial read to its end, the splash shown, the seeded manager logs in: the main screen's home tab.
		if (screen != login) {
			((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(3);
			screen.findViewById(R.id.tv_immediately).performClick();
			next = shadowOf(screen).getNextStartedActivity();
			Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		((TextView) login.findViewById(R.id.et_Phone)).setText("13800138000");
		((TextView) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_Login).performClick();
		while ((next = shadowOf(login).getNextStartedActivity()) == null || !next.getComponent().getClassName().endsWith("MainActivity"))
			idleAwhile();
		screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		while (((TextView) screen.findViewById(R.id.ketang_name)).length() == 0)
			idleAwhile();
		shadowOf(Looper.getMainLooper()).idle();
		try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
			out.println("Screen: " + screen.getClass().getSimpleName());
			printTexts(screen.getWindow().getDecorView(), out);
		}
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		server.stop();
	}

	private static int waits;

	/** Runs the main looper while the server's answer is on its way (30 s at most). */
	private static void idleAwhile() throws InterruptedException {
		if (++waits > 1500)
			throw new IllegalStateException("no answer from the stand-in server");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	private static void printTexts(View view, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.length() > 0 || tv.getHint() != null) {
				out.println("  " + (tv.length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
