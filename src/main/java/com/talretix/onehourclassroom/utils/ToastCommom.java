/*
 * Builds a toast view in code, an icon above white text on a dark translucent vertical layout, and
 * keeps the last toast so hide can cancel it before the next one shows.
 */
package com.talretix.onehourclassroom.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon above its text. One at a time: a new one replaces the shown one.
 */
public class ToastCommom {
	private Toast toast;

	public static ToastCommom createToastConfig() {
		return new ToastCommom();
	}

	public void toastShow(Context context, String text, int drawable) {
		// Cancels the shown toast first so quick successive calls replace it instead of waiting
		// behind it.
		hide();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// ARGB colour: black with alpha 0xCC, so the screen behind shows through slightly.
		layout.setBackgroundColor(0xCC000000);
		layout.setPadding(30, 20, 30, 20);
		ImageView icon = new ImageView(context);
		icon.setImageResource(drawable);
		layout.addView(icon);
		TextView message = new TextView(context);
		message.setTextColor(0xFFFFFFFF);
		message.setText(text);
		layout.addView(message);
		toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public void hide() {
		if (toast != null) {
			toast.cancel();
			// Cleared so a second hide does nothing more to the cancelled toast.
			toast = null;
		}
	}
}
