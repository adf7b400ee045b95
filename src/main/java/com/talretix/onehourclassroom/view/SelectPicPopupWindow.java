package com.talretix.onehourclassroom.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The bottom popup for choosing a picture: buttons "拍照" (take a photo), "从相册选择" (pick from
 * the album) and "取消" (cancel), built in code. A tap on the first two dismisses the popup and
 * goes to the given click listener (compare the view with {@link #btnTakePhoto} /
 * {@link #btnPickPhoto}); "取消" and a tap outside just dismiss it. Show it with e.g.
 * {@code showAtLocation(root, Gravity.BOTTOM, 0, 0)}.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public final Button btnTakePhoto;
	public final Button btnPickPhoto;
	public final Button btnCancel;

	public SelectPicPopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		btnTakePhoto = new Button(context);
		btnTakePhoto.setText("拍照");
		btnPickPhoto = new Button(context);
		btnPickPhoto.setText("从相册选择");
		btnCancel = new Button(context);
		btnCancel.setText("取消");
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (v != btnCancel && itemsOnClick != null) {
					itemsOnClick.onClick(v);
				}
			}
		};
		for (Button b : new Button[] { btnTakePhoto, btnPickPhoto, btnCancel }) {
			b.setOnClickListener(click);
			menu.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
