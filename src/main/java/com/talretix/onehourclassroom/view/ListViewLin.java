package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows and is as tall as their sum, so that it can sit
 * inside a ScrollView or inside another list's row without scrolling by itself.
 */
public class ListViewLin extends ListView {

	public ListViewLin(Context context) {
		super(context);
	}

	public ListViewLin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewLin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
