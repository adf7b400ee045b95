// Stand-in for the Easemob chat cloud: one chat message (text only) from one user to another,
// with the string attributes its sender set (e.g. the ids of a name card).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {
	public enum Type {
		TXT
	}

	private final Type type;
	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;
	private final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Type type, String from, String to, String text, long msgTime) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = msgTime;
	}

	/** A text message from the logged-in chat user to the user {@code to}; send it with EMChatManager.sendMessage. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(Type.TXT, EMChatManager.getInstance().getCurrentUser(), to, text,
				System.currentTimeMillis());
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** The attribute set by the sender, or def when it has none of that name. */
	public String getStringAttribute(String name, String def) {
		String v = attributes.get(name);
		return v == null ? def : v;
	}
}
