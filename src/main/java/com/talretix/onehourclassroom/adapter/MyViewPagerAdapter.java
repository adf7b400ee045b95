package com.talretix.onehourclassroom.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A ViewPager adapter with one page per list element; the subclass builds the page view.
 */
public abstract class MyViewPagerAdapter<T> extends PagerAdapter {
	protected List<T> mList;
	protected Context context;

	public MyViewPagerAdapter(List<T> list, Context context) {
		this.mList = list;
		this.context = context;
	}

	/** Builds the page of the given position. */
	protected abstract View getView(int position);

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
