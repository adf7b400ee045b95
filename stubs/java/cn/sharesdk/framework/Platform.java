// Stand-in for the ShareSDK sign-in/share service: one third-party platform. No WeChat/QQ client
// is installed here, so isClientValid() is false and showUser reports an error to the listener.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
	/** Action code given to the listener for showUser. */
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Whether the platform's client app is installed: none is on this device. */
	public boolean isClientValid() {
		return false;
	}

	public void removeAccount() {
		db.clear();
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	/** Asks for the signed-in user's profile; without a client the sign-in fails, on the main looper. */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, ACTION_USER_INFOR,
						new IllegalStateException(name + " client is not installed"));
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}
}
