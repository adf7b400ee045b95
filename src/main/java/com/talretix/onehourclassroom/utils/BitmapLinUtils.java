package com.talretix.onehourclassroom.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.UriHelper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers.
 */
public class BitmapLinUtils {
	/** Writes the bitmap as a PNG file; false when it could not be written. */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}

	/** The file path of a picture's Uri (a file Uri needs no context); null when there is none. */
	public static String getPathUri(Context context, Uri uri) {
		return UriHelper.getPath(context, uri);
	}

	/** dp to whole pixels on this context's screen. */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** dp to pixels on the device's screen. */
	public static float fromDpToPx(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/** The view drawn into a bitmap at its measured size (measured unbounded when it has no size yet). */
	public static Bitmap convertViewToBitmap(View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unbounded, unbounded);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
