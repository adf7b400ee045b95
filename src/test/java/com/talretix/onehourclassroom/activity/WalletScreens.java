package com.talretix.onehourclassroom.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import gateway.Wallets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the wallet tests: the wallet opened as the logged-in user, the server's wallets, dialogs and lists. */
public abstract class WalletScreens extends AppTest {
	static final String PAY_PASSWORD = "135790"; // 10001's payment password (seed-wallet.json)

	/** The server's wallet of a user. */
	Wallets.Wallet wallet(String userId) {
		return Wallets.of(server.state).wallet(userId);
	}

	/** The wallet screen once its balance has been loaded. */
	static TalreTixWalletActivity openWallet() {
		TalreTixWalletActivity w = open(TalreTixWalletActivity.class);
		waitFor(() -> w.pd == null);
		return w;
	}

	/** Logs in; the main screen's home tab (Main01NearbyFragment) saves the classroom's prefs. */
	void classroomPrefs() {
		login();
		waitFor(() -> app().getSharedPreferences("KETANGID", Context.MODE_PRIVATE).contains("keTangId"));
	}

	/** Waits until from has started cls for a result (other starts are passed over). */
	static ShadowActivity.IntentForResult forResult(Activity from, Class<?> cls) {
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null;)
				if (r.intent.getComponent().getClassName().equals(cls.getName()))
					return (found[0] = r) != null;
			return false;
		});
		return found[0];
	}

	/** The content of the popup window shown last. */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Types the 6 digits into the password dialog shown last (it submits by itself). */
	static void typePassword(String password) {
		((EditText) alert().findViewById(R.id.psw_input)).setText(password);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits until a dialog with this text shows (the payment password error dialogs). */
	static void waitForDialogText(String part) {
		waitFor(() -> alert() != null && alert().isShowing() && texts(alert().getWindow().getDecorView()).contains(part));
	}

	/** All texts under the view, one after another. */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The list's own rows (without header and footer rows). */
	static ListAdapter items(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView lv, int position) {
		return items(lv).getView(position, null, lv);
	}

	/** The first view of this class under v (depth first). */
	static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}
}
