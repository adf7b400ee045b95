// Stand-in for the payment channel (the Alipay / WeChat Pay client SDK) that a recharge order is
// paid through. No payment app or account exists on this machine, so every payment comes back
// unpaid. Only a test's own call, answerNextPaid(), makes the next payment answer paid; the
// channel's notice to the gateway (which credits the wallet) is not part of this stand-in.
package com.paychannel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PayChannel {
	public interface PayCallback {
		void onPayResult(boolean paid, String message);
	}

	private static boolean nextPaid;

	private PayChannel() {
	}

	/** Pays the order; the answer comes on the main thread. */
	public static void pay(Activity activity, String orderId, String amount, final PayCallback callback) {
		final boolean paid;
		synchronized (PayChannel.class) {
			paid = nextPaid;
			nextPaid = false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(paid, paid ? "支付成功" : "支付未完成");
			}
		});
	}

	/** For tests only: the next payment answers paid. */
	public static synchronized void answerNextPaid() {
		nextPaid = true;
	}
}
