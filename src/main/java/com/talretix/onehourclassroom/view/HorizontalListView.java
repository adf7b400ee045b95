/*
 * Lays every adapter item in one row and scrolls by moving this view's own scroll offset. rebuild
 * creates one child per adapter position on setAdapter and on each data change; onMeasure sizes
 * the children, onLayout places them left to right and records the content width, and
 * scrollClamped keeps scrollX between 0 and that width minus the view width. Touches go to the
 * children first, then to a GestureDetector that drags, flings through an OverScroller advanced in
 * computeScroll, and turns taps and long presses into item callbacks by hit-testing the children.
 */
package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * An AdapterView that lays the adapter's items out side by side in one horizontal row and
 * scrolls them sideways by drag and fling. A tap on an item goes to the OnItemClickListener, a
 * long press to the OnItemLongClickListener (both with this view as parent and the item's
 * adapter position). All items are built at once (the rows it shows are short, e.g. an album of
 * at most 60 photos); the row is rebuilt on setAdapter and when the adapter reports a change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final OverScroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Width of all laid-out items plus horizontal padding, set in onLayout and read by maxScroll.
	 */
	private int mContentWidth;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new OverScroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a touch holds the row still; returning true lets the
				// detector see the rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getParent() != null) {
					// Once a drag starts, a parent such as a vertical ScrollView can no longer
					// take the gesture away.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				scrollClamped(getScrollX() + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a rightward fling (positive vx) must lower scrollX;
				// the fling stays within 0 to maxScroll.
				mScroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int i = indexAt(e);
				if (i >= 0) {
					// Child index equals adapter position because rebuild adds exactly one child
					// per position, in order.
					performItemClick(getChildAt(i), i, mAdapter.getItemId(i));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = indexAt(e);
				OnItemLongClickListener l = getOnItemLongClickListener();
				// Haptic feedback is given only when a listener exists and reports it consumed the
				// press.
				if (i >= 0 && l != null && l.onItemLongClick(HorizontalListView.this, getChildAt(i), i, mAdapter.getItemId(i))) {
					performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Keeps the old adapter from rebuilding this view after it is replaced.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at {@code position} starts at the left edge. */
	@Override
	public void setSelection(int position) {
		// Positions outside the built children are ignored; the scroll is clamped, so the last
		// items may stop short of the left edge.
		if (position >= 0 && position < getChildCount()) {
			scrollClamped(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// convertView is always null, so each rebuild makes fresh views and none are
				// recycled.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int avail = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
		int sumW = 0;
		int maxH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed width is given exactly; any other width is measured unbounded, since the row
			// scrolls sideways.
			int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hs;
			if (lp.height >= 0) {
				hs = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (hMode == MeasureSpec.UNSPECIFIED) {
				hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				// MATCH_PARENT gets the inner height exactly, WRAP_CONTENT at most that height.
				hs = MeasureSpec.makeMeasureSpec(avail, lp.height == ViewGroup.LayoutParams.MATCH_PARENT
						? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			}
			child.measure(ws, hs);
			sumW += child.getMeasuredWidth();
			maxH = Math.max(maxH, child.getMeasuredHeight());
		}
		// Three 100px items with 10px padding on each side ask for 320px wide; resolveSize then
		// applies the parent's limit.
		setMeasuredDimension(resolveSize(sumW + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Items are aligned to the top padding, not centred vertically.
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		// Re-clamps in case items or the view width shrank, so the scroll never points past the
		// end.
		scrollClamped(getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it, so dragging works when
		// starting on a clickable item.
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollClamped(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	private int maxScroll() {
		return Math.max(0, mContentWidth - getWidth());
	}

	private void scrollClamped(int x) {
		scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
	}

	/** Adapter position of the item under the touch, or -1. */
	private int indexAt(MotionEvent e) {
		// Adds the scroll offset to turn the touch x into the coordinates the children were laid
		// out in.
		float x = e.getX() + getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
				return mAdapter == null ? -1 : i;
			}
		}
		return -1;
	}
}
