// Stand-in for the Easemob chat cloud: an in-memory store of accounts and text messages shared by
// every user of this process, and the login state of this device (one chat user at a time).
// Actions answer at once, on the calling thread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** Error codes: wrong user name or password, account exists already, not logged in. */
	public static final int INVALID_USER_NAME_OR_PASSWORD = -1005;
	public static final int USER_ALREADY_EXISTS = -1015;
	public static final int NOT_LOGGED_IN = -1003;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (isBlank(username) || isBlank(password)) {
			throw new EaseMobException(INVALID_USER_NAME_OR_PASSWORD, "user name and password are required");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException(USER_ALREADY_EXISTS, "user already exists: " + username);
		}
		accounts.put(username, password);
	}

	/** Logs in an account made with createAccountOnServer when the password matches. */
	public void login(String username, String password, EMCallBack callBack) {
		boolean ok;
		synchronized (this) {
			ok = username != null && password != null && password.equals(accounts.get(username));
			if (ok) {
				currentUser = username;
			}
		}
		if (callBack == null) {
			return;
		}
		if (ok) {
			callBack.onSuccess();
		} else {
			callBack.onError(INVALID_USER_NAME_OR_PASSWORD, "invalid user name or password");
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	/** The logged-in chat user, or null. */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Stores a message sent by the logged-in user, for its receiver to read. */
	public synchronized void sendMessage(EMMessage message) throws EaseMobException {
		if (currentUser == null || !currentUser.equals(message.getFrom())) {
			throw new EaseMobException(NOT_LOGGED_IN, "not logged in as the sender");
		}
		if (isBlank(message.getTo())) {
			throw new EaseMobException(INVALID_USER_NAME_OR_PASSWORD, "no receiver");
		}
		messages.add(message);
	}

	/** The messages between the logged-in user and {@code peer}, oldest first (empty when logged out). */
	public synchronized List<EMMessage> getConversationMessages(String peer) {
		List<EMMessage> result = new ArrayList<EMMessage>();
		if (currentUser == null || peer == null) {
			return result;
		}
		for (EMMessage m : messages) {
			if ((currentUser.equals(m.getFrom()) && peer.equals(m.getTo()))
					|| (peer.equals(m.getFrom()) && currentUser.equals(m.getTo()))) {
				result.add(m);
			}
		}
		return result;
	}

	/** The conversations of the logged-in user, by peer (empty when logged out). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> result = new Hashtable<String, EMConversation>();
		if (currentUser == null) {
			return result;
		}
		for (EMMessage m : messages) {
			String peer = currentUser.equals(m.getFrom()) ? m.getTo() : currentUser.equals(m.getTo()) ? m.getFrom() : null;
			if (peer != null && !result.containsKey(peer)) {
				result.put(peer, new EMConversation(peer, getConversationMessages(peer)));
			}
		}
		return result;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
