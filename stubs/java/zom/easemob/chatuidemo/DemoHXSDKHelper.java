// Stand-in for the app's Easemob helper (from the chat UI demo): the chat user name and password
// kept in preferences ("hx_helper") once onInit has a context, the contact list of each chat user
// in an in-memory store shared by the process, and chat logout.
package zom.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

import zom.easemob.applib.controller.HXSDKHelper;
import zom.easemob.chatuidemo.domain.User;

public class DemoHXSDKHelper extends HXSDKHelper {
	private static final Map<String, Map<String, User>> CONTACTS = new HashMap<String, Map<String, User>>();

	private String hxId;
	private String password;

	@Override
	public synchronized boolean onInit(Context context) {
		super.onInit(context);
		SharedPreferences sp = prefs();
		if (hxId == null) {
			hxId = sp.getString("hxId", null);
		}
		if (password == null) {
			password = sp.getString("password", null);
		}
		return true;
	}

	/** The contacts of the logged-in chat user (or of the saved chat user); never null. */
	public Map<String, User> getContactList() {
		String owner = owner();
		synchronized (CONTACTS) {
			Map<String, User> list = CONTACTS.get(owner);
			if (list == null) {
				list = new HashMap<String, User>();
				CONTACTS.put(owner, list);
			}
			return list;
		}
	}

	public void setContactList(Map<String, User> contactList) {
		String owner = owner();
		synchronized (CONTACTS) {
			CONTACTS.put(owner, contactList == null ? new HashMap<String, User>()
					: new HashMap<String, User>(contactList));
		}
	}

	public synchronized String getHXId() {
		return hxId;
	}

	public synchronized void setHXId(String hxId) {
		this.hxId = hxId;
		if (appContext != null) {
			prefs().edit().putString("hxId", hxId).apply();
		}
	}

	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(String password) {
		this.password = password;
		if (appContext != null) {
			prefs().edit().putString("password", password).apply();
		}
	}

	/** Logs the chat user out; the saved name and password stay for the next login. */
	public void logout(EMCallBack callBack) {
		EMChatManager.getInstance().logout();
		if (callBack != null) {
			callBack.onSuccess();
		}
	}

	private String owner() {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			user = getHXId();
		}
		return user == null ? "" : user;
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences("hx_helper", Context.MODE_PRIVATE);
	}
}
