// Stand-in for xUtils 2's LogUtils: logs to android.util.Log under the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	public static void i(String content) {
		Log.i(callerTag(), String.valueOf(content));
	}

	private static String callerTag() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		if (trace.length < 3) {
			return "LogUtils";
		}
		String cls = trace[2].getClassName();
		return cls.substring(cls.lastIndexOf('.') + 1);
	}
}
