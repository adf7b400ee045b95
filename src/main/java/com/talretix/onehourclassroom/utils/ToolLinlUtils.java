package com.talretix.onehourclassroom.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and the checks of phone and ID numbers.
 */
public class ToolLinlUtils {
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** A 15-digit ID number, or an 18-digit one whose last character is its check code. */
	public static boolean personIdValidation(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("^\\d{15}$")) {
			return true;
		}
		if (!id.matches("^\\d{17}[\\dXx]$")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}
}
