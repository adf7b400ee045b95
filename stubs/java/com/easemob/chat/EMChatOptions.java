// Stand-in for the Easemob chat cloud: the chat options.
package com.easemob.chat;

public class EMChatOptions {
	private boolean useRoster;

	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}

	public boolean getUseRoster() {
		return useRoster;
	}
}
