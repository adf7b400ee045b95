// Stand-in for the Easemob chat cloud: one chat message (text only) from one user to another.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	private final Type type;
	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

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
}
