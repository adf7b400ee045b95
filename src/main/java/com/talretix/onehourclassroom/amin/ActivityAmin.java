package com.talretix.onehourclassroom.amin;

import android.app.Activity;

import com.talretix.onehourclassroom.R;

/**
 * Transition animations of the screens: the new screen slides in from the right, a closing one
 * slides out to the right.
 */
public class ActivityAmin {
	public static void startActivityAmin(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public static void finishActivityAmin(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
