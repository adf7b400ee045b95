// Stand-in for the aigestudio DatePicker's LogUtil: logs to android.util.Log.
package cn.aigestudio.datepicker.utils;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "DatePicker";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
