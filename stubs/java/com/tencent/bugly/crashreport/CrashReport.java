// Stand-in for the Bugly crash-report service (an outside service): initialization does nothing
// and keeps nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}
}
