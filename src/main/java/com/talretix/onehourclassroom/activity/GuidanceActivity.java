/*
 * First-run walkthrough of four inflated pages in a ViewPager, with a row of dot indicators kept
 * in step with the current page. Opening the screen stores the shown flag in the Tutorial
 * preferences, so the flag is set even if the user never reaches the last page. The button on the
 * fourth page opens SplashActivity and closes this screen, while back presses do nothing. Swipes
 * and dot taps both end in setCurDot, which keeps one dot disabled to mark the current page.
 */
package com.talretix.onehourclassroom.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.Guidance_PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * APP启动图(滑动)
 */
@SuppressLint("InflateParams")
public class GuidanceActivity extends BaseActivity {

	private List<View> list;
	private ViewPager vp;
	private Guidance_PagerAdapter vpAdapter;
	private LinearLayout view_guidance1, view_guidance2, view_guidance3,
			view_guidance4;
	private ImageView[] dots ; 
	/**
	 * Index of the page whose dot is disabled; a disabled dot marks the selected page.
	 */
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_guidance);

		SharedPreferences sp = getSharedPreferences("Tutorial",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("shown", true);
		// commit writes synchronously, so the flag is stored before the pager is built.
		editor.commit();

		showBaseUpBar(false);
		list = new ArrayList<View>();
		initLinearLayout();
		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new Guidance_PagerAdapter(list);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				setCurDot(index);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Must run after initLinearLayout has filled list, since the dot array is sized from the
		// page count; the ll container needs at least that many ImageView children.
		initDots();
	}

	private void initLinearLayout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		view_guidance1 = (LinearLayout) inflater.inflate(
				R.layout.view_guidance1, null);
		view_guidance2 = (LinearLayout) inflater.inflate(
				R.layout.view_guidance2, null);
		view_guidance3 = (LinearLayout) inflater.inflate(
				R.layout.view_guidance3, null);
		view_guidance4 = (LinearLayout) inflater.inflate(
				R.layout.view_guidance4, null);

		view_guidance4.findViewById(R.id.tv_immediately).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuidanceActivity.this,
								SplashActivity.class));
						finish();
					}
				});

		list.add(view_guidance1);
		list.add(view_guidance2);
		list.add(view_guidance3);
		list.add(view_guidance4);
	}

	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView [getCount()] ;
		
		for (int i = 0; i < getCount(); i++) {
			// Dot i is the i-th child of ll, tagged with i so onClick can map a tap back to its
			// page.
			dots[i] = (ImageView) ll.getChildAt(i) ;
			dots[i].setEnabled(true) ;
			dots[i].setOnClickListener(this) ;
			dots[i].setTag(i) ;
		}
		currentIndex = 0 ;
		// Page 0 starts selected, so its dot starts disabled.
		dots[currentIndex].setEnabled(false) ;
	}

	private void setCurView(int position)
	{
		if(position<0 || position >= getCount())
		{
			return ;
		}
		vp.setCurrentItem(position) ;
	}
	
	private void setCurDot(int position)
	{
		// Out-of-range positions and the current page are ignored; otherwise the new dot is
		// disabled and the old one re-enabled, e.g. moving from 0 to 2 re-enables dot 0 and
		// disables dot 2.
		if(position < 0 || position > getCount()-1 || currentIndex == position)
		{
			return ;
		}
		dots[position].setEnabled(false) ;
		dots[currentIndex].setEnabled(true) ;
		
		currentIndex = position ;
	}
	
	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == 0)
		{
			
		}else
		{
			// The tag is the Integer set in initDots; moving the pager may also fire
			// onPageSelected, whose second setCurDot call does nothing because currentIndex
			// already matches.
			int position = (Integer) v.getTag() ;
			setCurView(position) ;
			setCurDot(position) ;
		}
	}
	
	private int getCount()
	{
		return list.size() ;
	}
	
	/**
	 * Back presses are swallowed, keeping the user on the walkthrough.
	 */
	@Override
	public void onBackPressed() {

	}
}
