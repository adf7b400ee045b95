package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows and is as tall as their sum, so that it can sit
 * inside a ScrollView or a popup without scrolling by itself.
 */
public class GridViewLin extends GridView {

	public GridViewLin(Context context) {
		super(context);
	}

	public GridViewLin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewLin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
