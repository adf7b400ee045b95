// Stand-in for the ShareSDK sign-in/share service: the signed-in account of a platform. Nothing
// signs in here (no client installed), so every field stays null.
package cn.sharesdk.framework;

public class PlatformDb {
	private String userId;
	private String userGender;
	private String userIcon;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserGender() {
		return userGender;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserName() {
		return userName;
	}

	void clear() {
		userId = null;
		userGender = null;
		userIcon = null;
		userName = null;
	}
}
