/*
 * Messages tab with two child pages in a ViewPager: MessageTab01Fragment and ContactsBookFragment.
 * Header clicks and swipes both end in showTopNav, which records the page in the static
 * currentIndex and swaps the two header backgrounds. The static viewpager lets setCurrentIndex
 * change the page from elsewhere, which works only after initView has assigned it.
 */
package com.talretix.onehourclassroom.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**消息界面
 */
@SuppressLint({ "InflateParams", "CommitTransaction" })
public class Main02MessageFragment extends FragmentLin implements View.OnClickListener {
	
	private TextView tv_message,tv_contactbook;
	public static ViewPager viewpager;
	public RelativeLayout rl_titile;
	
	// Holds -1 until showTopNav first runs in initViewPager.
	public static int currentIndex=-1;
	
	public List<Fragment> fragments;
	// A change of page fires onPageSelected, which updates the header through showTopNav.
	public static void setCurrentIndex(int page) {
		viewpager.setCurrentItem(page);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int layoutResId() {
		return R.layout.fragment_main03_message;
	}

	@Override
	protected void initData() {
	}

	private MyFragmentPagerAdapter myFragmentPagerAdapter;

	@Override
	protected void initView() {
			initViewPager();
	}

	private void initViewPager() {
		rl_titile = (RelativeLayout) layout.findViewById(R.id.rl_titile);
		viewpager = (ViewPager) layout.findViewById(R.id.viewpager);
		
		tv_message = (TextView) layout.findViewById(R.id.tv_message);
		tv_contactbook = (TextView) layout.findViewById(R.id.tv_contactbook);
		
		tv_message.setOnClickListener(this);
		tv_contactbook.setOnClickListener(this);
		fragments=new ArrayList<Fragment>();
		Fragment fragment01= new MessageTab01Fragment();

		fragments.add(fragment01);
		fragments.add(new ContactsBookFragment());
		// The child fragment manager makes the two pages belong to this fragment.
		myFragmentPagerAdapter=new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
		
		viewpager.setAdapter(myFragmentPagerAdapter);
		viewpager.setCurrentItem(0);
		// Called directly because onPageSelected does not fire for the initial page, and the
		// listener is attached only afterwards.
		showTopNav(0);
		
		viewpager.setOnPageChangeListener(myOnPageChangeListener);
	}

	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			showTopNav(position);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_message:
				viewpager.setCurrentItem(0);
				// The direct call updates the header even when the tapped page is already showing
				// and no page change fires.
				showTopNav(0);
				break;
			case R.id.tv_contactbook:
				viewpager.setCurrentItem(1);
				showTopNav(1);
				break;

		}
	}
	
	private void showTopNav(int index) {
		currentIndex=index;
         
         // Index 0 and any other index get opposite background pairs, so exactly one header has
         // each style.
         if(index==0){
        	 tv_message.setBackgroundResource(R.drawable.cornor_left_huise);
        	 tv_contactbook.setBackgroundResource(R.drawable.cornor_right_green);
        	 
         }else{
        	 tv_message.setBackgroundResource(R.drawable.cornor_left_green);
        	 tv_contactbook.setBackgroundResource(R.drawable.cornor_right_huise);
        	 
         }
		
	}

}
