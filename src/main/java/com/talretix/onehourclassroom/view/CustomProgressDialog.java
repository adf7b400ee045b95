/*
 * Loading dialog with the app's progress style and layout; createDialog is the only way to get
 * one, and setMessage fills the layout's tv_loadingmsg text.
 */
package com.talretix.onehourclassroom.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

/**
 * The loading dialog: a spinner with a message.
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.dialog_custom_progress);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * Usable right after createDialog, since the constructor has already set the content view.
	 */
	public void setMessage(String message) {
		((TextView) findViewById(R.id.tv_loadingmsg)).setText(message);
	}
}
