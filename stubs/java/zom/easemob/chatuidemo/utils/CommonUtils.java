// Stand-in for the app's chat utilities (from the Easemob chat UI demo): network state and the
// short text of a message for notifications.
package zom.easemob.chatuidemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;

public class CommonUtils {
	/** True when the ConnectivityManager reports an active, connected network. */
	public static boolean isNetWorkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getMessageDigest(EMMessage message, Context context) {
		if (message == null) {
			return "";
		}
		if (message.getType() == EMMessage.Type.TXT) {
			return message.getText() == null ? "" : message.getText();
		}
		return "[" + message.getType() + "]";
	}
}
