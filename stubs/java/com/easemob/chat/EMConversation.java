// Stand-in for the Easemob chat cloud: the conversation of the logged-in chat user with one peer,
// as the store holds it when asked (EMChatManager.getAllConversations).
package com.easemob.chat;

import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages;

	EMConversation(String userName, List<EMMessage> messages) {
		this.userName = userName;
		this.messages = messages;
	}

	/** The peer's chat user name. */
	public String getUserName() {
		return userName;
	}

	/** The newest message, null when there is none. */
	public EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
