// Stand-in for the ShareSDK one-key share menu: it keeps what it is given, and show(Context)
// records the share as done in a static holder (lastShown()) that tests can read.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
	private static OnekeyShare lastShown;

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", Boolean.TRUE);
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void setDialogMode() {
		params.put("dialogMode", Boolean.TRUE);
	}

	/** What was given, by setter name without "set" (title, text, imagePath, platform ...). */
	public Map<String, Object> getParams() {
		return Collections.unmodifiableMap(params);
	}

	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			lastShown = this;
		}
		Log.i("OnekeyShare", "shared " + params);
	}

	/** The last share shown, or null. */
	public static synchronized OnekeyShare lastShown() {
		return lastShown;
	}
}
