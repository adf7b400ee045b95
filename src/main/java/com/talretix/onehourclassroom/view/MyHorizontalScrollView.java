package com.talretix.onehourclassroom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal strip of adapter items (the day strip, album and picture galleries): the adapter's
 * views sit side by side in one horizontal LinearLayout inside this HorizontalScrollView.
 * Tapping an item calls {@link OnItemClickListener#onClick(LinearLayout, View, int)} with that
 * container, the item view and its position. {@link #mChildWidth} is the width of one item
 * (known right after setAdapter and again after layout), so callers can scroll to an item.
 * By default only the items that fill about one screen are built and more are added while
 * scrolling; setLoadAllView(true) builds all of them at once. The strip is rebuilt on setAdapter
 * and when the adapter reports a change.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/** Tap on an item of the strip. */
	public interface OnItemClickListener {
		void onClick(LinearLayout mContainer, View view, int pos);
	}

	/** Width in px of one item view. */
	public int mChildWidth;

	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	private boolean mLoadAll;
	private int mLoaded;
	private OnItemClickListener mListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** true: build every item at once; false (default): build items as they scroll into view. */
	public void setLoadAllView(boolean loadAll) {
		mLoadAll = loadAll;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Shows the adapter's items (rebuilding the strip even when it is the same adapter). */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	private LinearLayout container() {
		if (mContainer == null) {
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				mContainer = new LinearLayout(getContext());
				mContainer.setOrientation(LinearLayout.HORIZONTAL);
				addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
			}
		}
		return mContainer;
	}

	private void fill() {
		container().removeAllViews();
		mLoaded = 0;
		mChildWidth = 0;
		loadMore();
	}

	/** Adds the next screenful of items (or all when loading all). */
	private void loadMore() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		int screen = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int limit = count;
		if (!mLoadAll && mChildWidth > 0) {
			limit = Math.min(count, mLoaded + screen / mChildWidth + 2);
		}
		LinearLayout c = container();
		while (mLoaded < limit) {
			final int pos = mLoaded++;
			View item = mAdapter.getView(pos, null, c);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onClick(mContainer, v, pos);
					}
				}
			});
			c.addView(item);
			if (mChildWidth == 0) {
				ViewGroup.LayoutParams lp = item.getLayoutParams();
				item.measure(spec(lp == null ? -1 : lp.width), spec(lp == null ? -1 : lp.height));
				mChildWidth = item.getMeasuredWidth();
				if (!mLoadAll && mChildWidth > 0) {
					limit = Math.min(count, screen / mChildWidth + 2);
				}
			}
		}
	}

	private static int spec(int size) {
		return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mContainer != null && mContainer.getChildCount() > 0 && mContainer.getChildAt(0).getWidth() > 0) {
			mChildWidth = mContainer.getChildAt(0).getWidth();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!mLoadAll && mAdapter != null && mLoaded < mAdapter.getCount()
				&& l + getWidth() >= container().getWidth() - mChildWidth) {
			loadMore();
		}
	}
}
