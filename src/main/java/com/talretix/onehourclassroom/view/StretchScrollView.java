package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView whose content stretches: pulled down at the top or up at the bottom, the
 * content follows the finger at half speed and springs back when the finger is lifted.
 */
public class StretchScrollView extends ScrollView {

	private static final float DAMPING = 0.5f;
	private float mLastY = Float.NaN;

	public StretchScrollView(Context context) {
		super(context);
	}

	public StretchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (child == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			float dy = Float.isNaN(mLastY) ? 0 : y - mLastY;
			mLastY = y;
			boolean atTop = getScrollY() <= 0;
			boolean atBottom = getScrollY() >= child.getHeight() - getHeight();
			float t = child.getTranslationY();
			if (t != 0 || (atTop && dy > 0) || (atBottom && dy < 0)) {
				float nt = t + dy * DAMPING;
				if (t > 0 && nt < 0 || t < 0 && nt > 0) {
					nt = 0; // back at rest: scrolling takes over again
				}
				child.setTranslationY(nt);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = Float.NaN;
			if (child.getTranslationY() != 0) {
				child.animate().translationY(0).setDuration(200).start();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
