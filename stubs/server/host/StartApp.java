package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.onehourclassroom.activity.LoginActivity;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of `bash stubs/start`: starts the gateway stand-in and the app from its launcher
 * as Android would (MyApp created, then LoginActivity), follows the screens it opens, prints the
 * texts of the screen it reaches and saves its screenshot as target/screen.png.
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
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(screen).getNextStartedActivity()) != null && !screen.isFinishing()
				&& next.getComponent().getClassName().endsWith("GuidanceActivity")) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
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
