// Stand-in for the ShareSDK sign-in/share service: the signed-in account of a platform, as
// Platform.showUser fills it from the setting (id and nickname; gender and icon stay null).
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

	void signIn(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	void clear() {
		userId = null;
		userGender = null;
		userIcon = null;
		userName = null;
	}
}
