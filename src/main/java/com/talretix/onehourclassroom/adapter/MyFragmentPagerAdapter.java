/*
 * Supplies the ViewPager's pages from the given fragment list, by position; a null list gives zero
 * pages.
 */
package com.talretix.onehourclassroom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A ViewPager adapter whose pages are the given fragments, in order.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The base adapter asks for an item only when no fragment is attached for that position
		// yet, so the list's instance is used once and then kept.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
