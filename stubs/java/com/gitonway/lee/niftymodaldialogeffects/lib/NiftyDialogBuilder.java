// Stand-in for NiftyDialogEffects' NiftyDialogBuilder as the project changed it: a plain Dialog
// built in code with a title, divider, message, optional EditText (hasEditText) and up to two
// buttons. Button 1 (shown once its text is set) closes the dialog and calls onCancel(); button 2
// closes it and calls onOk(text of the EditText, "" without one).
package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows as a plain system dialog with a fixed blue title band and a white body; the library's own
 * layout, styles and Effectstype show animation play no part here.
 */
public class NiftyDialogBuilder extends Dialog {
	public interface OnNiftyDialogCallBack {
		void onOk(String text);

		void onCancel();
	}

	private final TextView title;
	private final View divider;
	private final TextView message;
	private final EditText editText;
	private final Button button1;
	private final Button button2;
	private final LinearLayout root;
	private OnNiftyDialogCallBack callBack;
	private int duration;

	/** A new dialog for that context (an Activity). */
	public static NiftyDialogBuilder getInstance(Context context) {
		return new NiftyDialogBuilder(context);
	}

	public NiftyDialogBuilder(Context context) {
		super(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		title = new TextView(context);
		title.setTextSize(18);
		title.setPadding(pad, pad, pad, pad / 2);
		title.setBackgroundColor(Color.rgb(0x3F, 0x9B, 0xE8));
		root.addView(title);
		divider = new View(context);
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		message = new TextView(context);
		message.setPadding(pad, pad, pad, pad);
		root.addView(message);
		editText = new EditText(context);
		editText.setVisibility(View.GONE);
		root.addView(editText);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		button1 = new Button(context);
		button1.setVisibility(View.GONE);
		button2 = new Button(context);
		button2.setVisibility(View.GONE);
		buttons.addView(button1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callBack != null) {
					callBack.onCancel();
				}
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callBack != null) {
					callBack.onOk(editText.getVisibility() == View.VISIBLE ? editText.getText().toString() : "");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(root);
	}

	public NiftyDialogBuilder withTitle(CharSequence text) {
		title.setText(text);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String colour) {
		title.setTextColor(Color.parseColor(colour));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String colour) {
		divider.setBackgroundColor(Color.parseColor(colour));
		return this;
	}

	public NiftyDialogBuilder withMessage(CharSequence text) {
		message.setText(text);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String colour) {
		message.setTextColor(Color.parseColor(colour));
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	/** Length of the show effect in ms; this plain dialog shows without an effect. */
	public NiftyDialogBuilder withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public NiftyDialogBuilder hasEditText(boolean has) {
		editText.setVisibility(has ? View.VISIBLE : View.GONE);
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		button1.setText(text);
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setOnNiftyDialogCallBack(OnNiftyDialogCallBack callBack) {
		this.callBack = callBack;
		return this;
	}
}
