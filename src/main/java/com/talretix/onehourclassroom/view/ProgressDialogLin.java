package com.talretix.onehourclassroom.view;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogLin extends ProgressDialog
{
	private OnCancelListener cancelListener = null;

	/**
	 * Both constructors show the dialog at once, so there is no separate show() call.
	 */
	public ProgressDialogLin(Context context, String msg)
	{
		super(context);
		text(msg);
		show();
	}
	public ProgressDialogLin(Context context, String msg,OnCancelListener cancelListener)
	{
		super(context);
		this.cancelListener=cancelListener;
		setOnCancelListener(cancelListener);
		text(msg);
		show();
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel)
	{
		// Always passes false, whatever argument is given.
		super.setCanceledOnTouchOutside(false);
	}

	public void text(String msg)
	{
		setMessage(msg);
	}
	
	@Override
	public void setOnCancelListener(OnCancelListener listener)
	{
		// The argument is ignored; the listener from the constructor is set instead (the second
		// constructor registers it this way), which is null with the first constructor.
		super.setOnCancelListener(cancelListener);;
	}
	
	@Override
	public void cancel()
	{
		// Dismisses, and tells the cancel listener of the second constructor.
		super.cancel();
	}
}
