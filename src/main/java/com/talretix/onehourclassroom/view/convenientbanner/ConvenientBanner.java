/*
 * Shows a list of items as swipeable banner pages. setPages stores the data and a holder creator,
 * installs an adapter that builds the pages, and rebuilds the indicator dots. Each page change
 * repaints the dots. A self-reposting runnable turns the pages while turning is on, and that state
 * survives detaching from and reattaching to the window.
 */
package com.talretix.onehourclassroom.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An image banner: a ViewPager of pages made by a {@link CBViewHolderCreator} from a list of
 * data (URLs, drawable ids...), with a row of indicator dots at the bottom centre and optional
 * automatic turning to the next page (after the last page it goes back to the first).
 */
public class ConvenientBanner<T> extends FrameLayout {

	private final ViewPager mPager;
	private final LinearLayout mIndicator;
	private final List<ImageView> mDots = new ArrayList<ImageView>();
	private List<T> mData = new ArrayList<T>();
	private CBViewHolderCreator mCreator;
	private int[] mIndicatorRes;
	private long mInterval;
	private boolean mTurning;
	/**
	 * Each run advances one page and posts itself again, so one chain keeps going while mTurning
	 * is true. With 3 pages on page 2, next is (2+1)%3 = 0, and the jump back is made without
	 * smooth scrolling.
	 */
	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			// A run already queued when stopTurning cleared the flag ends here and does not post
			// again.
			if (!mTurning) {
				return;
			}
			int count = mData.size();
			// With zero or one page there is nothing to turn to, but the chain still posts itself
			// again.
			if (count > 1) {
				int next = (mPager.getCurrentItem() + 1) % count;
				mPager.setCurrentItem(next, next != 0);
			}
			postDelayed(this, mInterval);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setId(View.generateViewId());
		addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		mIndicator.setPadding(pad, pad, pad, pad);
		addView(mIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// Keeps the selected dot in step with the page, whether it was swiped or turned by the
		// timer.
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots();
			}
		});
	}

	/** Shows one page per item of {@code datas}, each made by a holder of {@code holderCreator}. */
	public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		mCreator = holderCreator;
		// The caller's list is kept as given, not copied. A null list becomes an empty list, so
		// the adapter's count is 0.
		mData = datas != null ? datas : new ArrayList<T>();
		mPager.setAdapter(new BannerAdapter());
		buildDots();
		return this;
	}

	/** The two drawables of the dots: {unselected, selected}. */
	public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorId) {
		mIndicatorRes = pageIndicatorId;
		buildDots();
		return this;
	}

	/** Turns to the next page every {@code autoTurningTime} ms until stopTurning(). */
	public ConvenientBanner<T> startTurning(long autoTurningTime) {
		// Cancelling first leaves a single pending run, so repeated calls don't turn pages faster.
		stopTurning();
		mInterval = autoTurningTime;
		mTurning = true;
		postDelayed(mTurn, autoTurningTime);
		return this;
	}

	public void stopTurning() {
		mTurning = false;
		removeCallbacks(mTurn);
	}

	private void buildDots() {
		mIndicator.removeAllViews();
		mDots.clear();
		// Dots appear only when both drawables are set and there are at least two pages, so
		// setPages and setPageIndicator may be called in either order.
		if (mIndicatorRes == null || mIndicatorRes.length < 2 || mData.size() < 2) {
			return;
		}
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mData.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			mIndicator.addView(dot, lp);
			mDots.add(dot);
		}
		updateDots();
	}

	private void updateDots() {
		for (int i = 0; i < mDots.size(); i++) {
			// Index 1 of the drawables marks the dot of the current page, and index 0 is used for
			// all the others.
			mDots.get(i).setImageResource(mIndicatorRes[i == mPager.getCurrentItem() ? 1 : 0]);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the pending post is cancelled. mTurning stays set, so onAttachedToWindow can resume
		// turning.
		removeCallbacks(mTurn);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTurning) {
			removeCallbacks(mTurn);
			postDelayed(mTurn, mInterval);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view returned by instantiateItem is itself the key object.
			return view == object;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new holder, so each page view keeps its own holder. mCreator must
			// already be set by setPages.
			Holder<T> holder = (Holder<T>) mCreator.createHolder();
			View page = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, mData.get(position));
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
