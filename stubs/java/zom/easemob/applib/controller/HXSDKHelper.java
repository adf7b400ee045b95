// Stand-in for the app's Easemob helper base (from the chat UI demo): the one helper of the
// process and its new-message notifier.
package zom.easemob.applib.controller;

import android.content.Context;

public class HXSDKHelper {
	private static HXSDKHelper instance;

	protected Context appContext;
	private final HXNotifier notifier = new HXNotifier();

	public HXSDKHelper() {
		synchronized (HXSDKHelper.class) {
			instance = this;
		}
	}

	/** The last helper made (the app makes a DemoHXSDKHelper), or a plain one if none was made. */
	public static synchronized HXSDKHelper getInstance() {
		if (instance == null) {
			new HXSDKHelper();
		}
		return instance;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return true;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** Raises no notification of its own (BaseActivity raises the app's), so reset has nothing to clear. */
	public static class HXNotifier {
		public void reset() {
		}
	}
}
