/*
 * Builds and shows a modal dialog through the NiftyDialogBuilder library, with fixed colors, a 500
 * ms animation and one or two buttons. It hands button events to the caller's callback.
 */
package com.talretix.onehourclassroom.view;

import android.app.Activity;
import android.content.Context;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

public class DialogLin
{
	/**
	 * Holds the builder from the latest showDialog call, which replaces it each time.
	 */
	private static NiftyDialogBuilder db=null;
	
	public static Effectstype Slidetop = Effectstype.Slidetop;
	
	/*
	 * 显示弹出框对话框
	 */
	public static void showDialog(Context context, String title, String message,boolean isHasEditText,boolean Cancelable,BtnCount btnCount,NiftyDialogBuilder.OnNiftyDialogCallBack onNiftyDialogCallBack)
	{
		db =  NiftyDialogBuilder.getInstance(context);
		db.setCancelable(Cancelable);
		db.withTitle(title).withTitleColor("#ffffff").withDividerColor("#55000000")
		.withMessage(message);
		db.withMessageColor("#666666")
		.isCancelableOnTouchOutside(false).withDuration(500).hasEditText(isHasEditText); 
		// Only BtnCount.two adds the cancel button; any other value, including null, leaves the
		// confirm button alone.
		if (btnCount==BtnCount.two) //如果两个btn就显示
		{
			db.withButton1Text("取消");
		} 
		db.withButton2Text("确定");
		db.setOnNiftyDialogCallBack(onNiftyDialogCallBack);
		// The context must be an Activity or this cast throws; the dialog is not shown while that
		// activity is finishing.
		if (!((Activity)context).isFinishing()) {
			db.show();
		}
	}
	
	
	public enum BtnCount{
		ont,two
	}
}
