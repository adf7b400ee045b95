// Stand-in for the ShareSDK sign-in/share service: one third-party platform. The Java system
// property sharesdk.<name>.userId (name Wechat or QQ), with an optional sharesdk.<name>.userName,
// names the account that the platform's installed client has signed in. When it is set,
// isClientValid() is true and showUser fills the PlatformDb from it and calls the listener's
// onComplete; when it is not, no client is installed, isClientValid() is false and showUser
// reports an error. The listener is called on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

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

	/** Whether the platform's client app is installed: only when the setting names its account. */
	public boolean isClientValid() {
		return setting("userId") != null;
	}

	/** The setting sharesdk.<name>.<key>: what this platform's client has signed in. */
	private String setting(String key) {
		return System.getProperty("sharesdk." + name + "." + key);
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

	/** Asks for the signed-in user's profile: the client's account, or an error without a client. */
	public void showUser(String account) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		final String userId = setting("userId");
		final String userName = setting("userName");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userId == null) {
					l.onError(Platform.this, ACTION_USER_INFOR,
							new IllegalStateException(name + " client is not installed"));
					return;
				}
				db.signIn(userId, userName);
				l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
			}
		});
	}

	public PlatformDb getDb() {
		return db;
	}
}
