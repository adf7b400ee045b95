package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of strings (e.g. "09:00"): the selected item is drawn large in the middle,
 * its neighbours smaller and fainter above and below. Dragging moves through the items; on
 * release the picker snaps to the middle item and reports it to the onSelectListener.
 */
public class PickerView extends View {

	/** Called with the item left in the middle when a drag ends. */
	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE_ITEMS = 5;
	private final List<String> mData = new ArrayList<String>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMaxTextSize;
	private final float mMinTextSize;
	private int mCurrent;
	private float mOffset; // drag offset of the middle item, in px
	private float mLastY;
	private onSelectListener mListener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		mMaxTextSize = 22 * sp;
		mMinTextSize = 14 * sp;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Replaces the items; the middle one is selected. */
	public void setData(List<String> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		mCurrent = mData.size() / 2;
		mOffset = 0;
		invalidate();
	}

	/** Selects the item equal to {@code text}, if there is one (no callback). */
	public void setSelected(String text) {
		int index = mData.indexOf(text);
		if (index >= 0) {
			mCurrent = index;
			mOffset = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize((int) (mMaxTextSize * 5), widthMeasureSpec);
		int h = resolveSize((int) (mMaxTextSize * 2 * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	private float itemHeight() {
		return Math.max(1f, getHeight() / (float) VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float itemH = itemHeight();
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrent + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = center + i * itemH + mOffset;
			float ratio = Math.max(0f, 1f - Math.abs(y - center) / center); // 1 in the middle
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * ratio);
			mPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			mPaint.setAlpha((int) (80 + 175 * ratio));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mData.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			float itemH = itemHeight();
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			while (mOffset > itemH / 2 && mCurrent > 0) { // dragged down: previous item
				mCurrent--;
				mOffset -= itemH;
			}
			while (mOffset < -itemH / 2 && mCurrent < mData.size() - 1) {
				mCurrent++;
				mOffset += itemH;
			}
			mOffset = Math.max(-itemH / 2, Math.min(itemH / 2, mOffset));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOffset = 0;
			invalidate();
			if (mListener != null && mCurrent < mData.size()) {
				mListener.onSelect(mData.get(mCurrent));
			}
			return true;
		default:
			return true;
		}
	}
}
