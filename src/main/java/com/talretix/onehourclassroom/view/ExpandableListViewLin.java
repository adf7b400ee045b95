package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that measures all its group and child rows and is as tall as their
 * sum (re-measured when a group opens or closes), for use inside a scrolling page.
 */
public class ExpandableListViewLin extends ExpandableListView {

	public ExpandableListViewLin(Context context) {
		super(context);
	}

	public ExpandableListViewLin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableListViewLin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
