package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ViewPager of the photo viewer. PhotoView's pinch zoom can make ViewPager's
 * onInterceptTouchEvent throw IllegalArgumentException ("pointerIndex out of range"); this
 * pager swallows it. When locked (setLocked(true)) it does not page by swiping at all.
 */
public class HackyViewPager extends ViewPager {

	private boolean mLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mLocked) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mLocked && super.onTouchEvent(ev);
	}

	/** Locks (true) or unlocks paging by swipe. */
	public void setLocked(boolean locked) {
		mLocked = locked;
	}
}
