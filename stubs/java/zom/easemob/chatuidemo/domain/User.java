// Stand-in for the app's chat contact (from the Easemob chat UI demo).
package zom.easemob.chatuidemo.domain;

public class User {
	private String username;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
