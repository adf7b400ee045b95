package com.talretix.onehourclassroom.xlistviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. It always has one header row (the pull-down
 * area, so item positions given to OnItemClickListener start at 1) and, once an adapter is set,
 * one footer row.
 * <ul>
 * <li>Pull down at the top of the list past the header height and let go (refresh enabled):
 * the header stays open showing "正在刷新..." and {@link IXListViewListener#onRefresh()} is
 * called; {@link #stopRefresh()} closes it.</li>
 * <li>Load more (load enabled): click the footer text "查看更多", or pull up at the end of the
 * list and let go: the footer shows "正在加载..." and {@link IXListViewListener#onLoadMore()} is
 * called; {@link #stopLoadMore()} puts back "查看更多". With load disabled the footer is
 * hidden.</li>
 * </ul>
 * Header and footer are built in code.
 */
public class XListView extends ListView {

	/** Receives the refresh and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float DRAG_RATE = 1.8f;
	private static final String HINT_PULL = "下拉刷新";
	private static final String HINT_RELEASE = "松开刷新数据";
	private static final String HINT_REFRESHING = "正在刷新...";
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_RELEASE = "松开载入更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private IXListViewListener mListener;
	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooterView;
	private final int mHeaderHeight;
	private final int mPullLoadDistance;
	private boolean mEnableRefresh = true;
	private boolean mEnableLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mFooterAdded;
	private float mLastY = -1;
	private float mPullUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeaderHeight = dp(60);
		mPullLoadDistance = dp(50);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = text(context, HINT_PULL, 15);
		mHeaderTime = text(context, "", 12);
		mHeaderTime.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		mFooterView = text(context, FOOTER_NORMAL, 15);
		mFooterView.setPadding(0, dp(12), 0, dp(12));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
	}

	private TextView text(Context context, String s, int sp) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	private int dp(float v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			LinearLayout footer = new LinearLayout(getContext());
			footer.addView(mFooterView);
			addFooterView(footer, null, false);
			mFooterAdded = true;
		}
		super.setAdapter(adapter);
	}

	/** Turns pull-down refresh on or off. */
	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Turns load-more (footer "查看更多" and pull-up) on or off; off hides the footer. */
	public void setPullLoadEnable(boolean enable) {
		mEnableLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		mFooterView.setText(FOOTER_NORMAL);
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** Text shown under the header hint, e.g. "刚刚". */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(time == null || time.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderHint.setText(HINT_PULL);
			setHeaderVisibleHeight(0);
		}
	}

	/** Ends a load-more: the footer shows "查看更多" again. */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterView.setText(FOOTER_NORMAL);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderHint.setText(HINT_REFRESHING);
		setHeaderVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnableLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setText(FOOTER_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int headerVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnableRefresh && getFirstVisiblePosition() == 0 && (headerVisibleHeight() > 0 || dy > 0)) {
				setHeaderVisibleHeight((int) (headerVisibleHeight() + dy / DRAG_RATE));
				if (!mRefreshing) {
					mHeaderHint.setText(headerVisibleHeight() > mHeaderHeight ? HINT_RELEASE : HINT_PULL);
				}
				setSelection(0);
			} else if (mEnableLoad && !mLoading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				mPullUp -= dy;
				mFooterView.setText(mPullUp > mPullLoadDistance ? FOOTER_RELEASE : FOOTER_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnableRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && headerVisibleHeight() > mHeaderHeight) {
				startRefresh();
			} else if (mEnableLoad && !mLoading && mPullUp > mPullLoadDistance) {
				startLoadMore();
			} else if (mEnableLoad && !mLoading) {
				mFooterView.setText(FOOTER_NORMAL);
			}
			setHeaderVisibleHeight(mRefreshing ? mHeaderHeight : 0);
			mPullUp = 0;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
