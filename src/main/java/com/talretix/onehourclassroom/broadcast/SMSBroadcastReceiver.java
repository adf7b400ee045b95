/*
 * On each received SMS broadcast, joins the message parts into one body and finds the first run of
 * exactly six digits. Only those digits go to the listener set beforehand.
 */
package com.talretix.onehourclassroom.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an incoming SMS and hands the 6-digit verification code in it to the listener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The lookarounds reject six digits inside a longer number: "code 123456" yields 123456, while
	 * "1234567" has no match.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");
	private MessageListener messageListener;

	public interface MessageListener {
		void onReceived(String message);
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(sms.getMessageBody());
		}
		Matcher m = CODE.matcher(body);
		// The SMS is ignored when it holds no code or when no listener has been set.
		if (m.find() && messageListener != null) {
			messageListener.onReceived(m.group(1));
		}
	}
}
