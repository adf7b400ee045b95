/*
 * Shows a swipeable, zoomable gallery of the image paths passed in the intent's "imageList" extra,
 * opening on the index given by "photoNum". onCreate inflates one page per path, puts a PhotoView
 * in each and hands it to ImageLoader with the same placeholder drawable for every load state.
 * GuideAdapter then serves these prebuilt pages to the pager. If the list is missing or empty, the
 * pager gets no adapter and shows nothing.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MyAlbumActivity extends BaseActivity {

	private HackyViewPager viewPager;
	/**
	 * One page per image path, built in onCreate; the adapter reuses these views, so no page is
	 * ever inflated twice.
	 */
	private List<View> imageList;
	/**
	 * Index of the first page shown; stays 0 unless the intent supplies one.
	 */
	private int photo_num=0;
	private GuideAdapter adapter;
	private ArrayList<String> imgFilePathList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiangce);
		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		imageList = new ArrayList<View>();
		
		setTitleText("相册");
		showBack(true);
		ll_Top_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyAlbumActivity.this.finish();
			}
		});
		
		
		//图片路径    
	    imgFilePathList=getIntent().getStringArrayListExtra("imageList");    
	    if(imgFilePathList!=null && imgFilePathList.size()!=0){
	    
			// parseInt throws if "photoNum" is absent or not a decimal number, so callers sending
			// a non-empty list must also send it.
			photo_num=Integer.parseInt(getIntent().getStringExtra("photoNum"));
			
			
			for ( int i=0;i<imgFilePathList.size();i++) {
				 View view = View.inflate(base, R.layout.viewpage_xiangce, null);
				 PhotoView yueke_img = (PhotoView) view.findViewById(R.id.techer_img);
				 
				 yueke_img.setTag(imgFilePathList.get(i));
				 ImageLoader.getInstance().displayImage(imgFilePathList.get(i), yueke_img, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2, R.drawable.icon_demo2));
				 
				imageList.add(view);
			}
			adapter = new GuideAdapter();
			viewPager.setAdapter(adapter);
			// Must follow setAdapter, since the pager can only move to a page once it has a count.
			viewPager.setCurrentItem(photo_num);
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					
					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}
		
			// Restores the pager's locked flag from saved state, defaulting to unlocked when the
			// key is absent.
			if(savedInstanceState != null){
				boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
				viewPager.setLocked(isLocked);
			}

	}
	
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Hands back the cached page; destroyItem detaches it from the container but leaves it
			// in imageList, so it can be attached again later.
			View view = imageList.get(position);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		/**
		 * 相当于BaseAdapter中getView方法中的判断
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity is the match
			// test.
			return arg0 == arg1;
		}
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
