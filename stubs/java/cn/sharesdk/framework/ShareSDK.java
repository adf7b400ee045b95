// Stand-in for the ShareSDK sign-in/share service: it hands out one Platform per known platform
// name (QQ, Wechat). A sign-in completes only where a setting names the client's account (Platform).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static Context appContext;
	private static boolean removeCookieOnAuthorize;
	private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public static Platform getPlatform(Context context, String name) {
		initSDK(context);
		return getPlatform(name);
	}

	/** Returns the platform of that name, or null for a name this service does not know. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else {
				return null;
			}
			PLATFORMS.put(name, platform);
		}
		return platform;
	}

	public static synchronized void removeCookieOnAuthorize(boolean remove) {
		removeCookieOnAuthorize = remove;
	}
}
