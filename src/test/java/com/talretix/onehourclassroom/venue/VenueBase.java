package com.talretix.onehourclassroom.venue;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the venue and certification tests. */
public abstract class VenueBase extends AppTest {
	/** Logs the manager in; the main screen's home tab (Main01NearbyFragment) saves his classroom's prefs. */
	protected void ownClassroom() {
		login();
		waitFor(() -> app().getSharedPreferences("KETANGID", Context.MODE_PRIVATE).contains("keTangId"));
	}

	/** Taps item index of the popup list shown last (PopupWindowLin). */
	protected static void choose(int index) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A picture file as a camera or gallery makes it. */
	protected static File picture(int color) {
		File file = new File(app().getCacheDir(), "picture" + color + ".png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	/**
	 * Answers the camera, gallery or crop request the picker (GetPictureFragment) started, as the
	 * system would: a camera or crop screen writes the picture where it was asked to, a plain
	 * gallery pick returns its Uri.
	 */
	protected static void answerPicker(Activity a) {
		answerPicker(a, a);
	}

	/** The same, for a picker that {@code from} started, answered to {@code a} (the screen made anew by a turn). */
	protected static void answerPicker(Activity from, Activity a) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no picker request", r);
		File picture = picture(Color.BLUE);
		Intent data = new Intent().setData(Uri.fromFile(picture));
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (out != null) {
			assertTrue(picture.renameTo(new File(out.getPath())));
			data = null;
		}
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
