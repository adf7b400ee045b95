/*
 * Home tab for a classroom manager. It reads the stored user id and certification status, starts a
 * one-shot location fix, and requests both the banner images and the classroom's figures from the
 * gateway. The banner reply fills networkImages, whose size also decides whether onResume and
 * onPause start or stop auto-turning; an empty or failed reply falls back to the bundled local
 * image. The figures reply writes the text views and progress bar and caches them in the KETANGID
 * preferences, which initView reads back when offline. initView reads idCertificateStatus, which
 * only initData assigns, so initData has to run first.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaseActivity;
import com.talretix.onehourclassroom.activity.CertificatedDataActivity;
import com.talretix.onehourclassroom.activity.IncomeManagerActivity;
import com.talretix.onehourclassroom.activity.MainActivity;
import com.talretix.onehourclassroom.activity.OrderManagerActivity;
import com.talretix.onehourclassroom.activity.SiteListActivity;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;
import com.talretix.onehourclassroom.anhourclasss.KeTangChangDiZhuYeActivity;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.convenientbanner.CBViewHolderCreator;
import com.talretix.onehourclassroom.view.convenientbanner.ConvenientBanner;
import com.talretix.onehourclassroom.view.convenientbanner.LocalImageHolderView;
import com.talretix.onehourclassroom.view.convenientbanner.NetworkImageHolderView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zom.easemob.chatuidemo.utils.CommonUtils;

/**
 * 首页界面Fragment
 */
public class Main01NearbyFragment extends FragmentLin implements View.OnClickListener {

	/**
	 * Filled either from the keTangShouYe reply or, when offline, from the KETANGID cache.
	 */
	private TextView keTangName,tx_jinRiYuYueShu,tx_jinRiShouRu,
	tx_zongShouRu,tx_fangKe,tx_ziLiaoWanShanDu;
	private ConvenientBanner convenientBanner;
	private BaseActivity base = null;
	private MainActivity main = null;
	/**
	 * Falls back to a single space when no userId is stored, so the null check in getKeTangInfo
	 * passes and the parameter is still sent.
	 */
	private String keTangGuanLiYuanId = null;
	private String touXiangUrl = null;
	private CircleImageView userImage;
	private ProgressBar progressBar;
	private TextView tv_NoCertification;
	/**
	 * Stays null until the figures reply arrives; the home-page and venue-settings launches pass
	 * whatever it holds at click time.
	 */
	private String shouYeKeTangId = null;
	private SharedPreferences sp = null;
	private boolean isFirst = false;
	/**
	 * Replaced by each banner reply; a non-empty list is the only case in which onResume and
	 * onPause start or stop turning.
	 */
	private List<String> networkImages = new ArrayList<String>();
	private List<Integer> localImages = new ArrayList<Integer>();
    private String keTangMing = null;
    private String guanLiYuanXingMing = null;
    /**
     * Display name in the form "manager-classroom", built in the figures reply and sent as the
     * keTangName extra.
     */
    private String name = null;
    private String jinRiYuYue = null;
    private String jinRiShouRu = null;
    private String zongShouRu = null;
    private String fangKe = null;
    private String ziLiaoWanShanDu = null;
	private String yongHuTouXiangUrl;
	
	private LocationClient mLocationClient = null;
	/**
	 * Stores the first fix in MyApp and then stops the client, so location is taken once per
	 * start.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private MyApp myApp;
	/**
	 * Only "2" hides the not-certified notice; a missing key reads as "0".
	 */
	private String idCertificateStatus;
	@Override
	protected int layoutResId() {
		return R.layout.fragment_main01_nearby;
	}

	@Override
	protected void initData() {
		base = (BaseActivity)getActivity();
		main = (MainActivity) getActivity();
		myApp = MyApp.getInstance();
		// Both preferences are read again in onResume, so a change made in another screen shows on
		// return.
		keTangGuanLiYuanId = getActivity().getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", " ");
		idCertificateStatus  = getActivity().getSharedPreferences("CertificateStatus", Context.MODE_PRIVATE).getString("IdCertificateStatus", "0");
		localImages = new ArrayList<Integer>();
		localImages.add(R.drawable.home01);
		
		 // The listener is registered before initLocation starts the client, so the first fix is
		 // delivered to it.
		 mLocationClient = new LocationClient(getActivity());
	    mLocationClient.registerLocationListener( myListener ); 
	    initLocation();
	    
		// Dismissed only by getKeTangInfo's callbacks; the banner request never touches the
		// dialog.
		showProgressDialog();
		getBannerData();
		getKeTangInfo();
	}
	
	

	@Override
	protected  void initView() {
		convenientBanner = (ConvenientBanner) layout.findViewById(R.id.convenientBanner);
   		userImage = (CircleImageView) layout.findViewById(R.id.civ_user_image);
		keTangName = (TextView) layout.findViewById(R.id.ketang_name);
		tx_jinRiYuYueShu = (TextView) layout.findViewById(R.id.jinriyuyue);
		tx_jinRiShouRu = (TextView) layout.findViewById(R.id.jinrishouru);
		tx_zongShouRu = (TextView) layout.findViewById(R.id.zongshouru);
		tx_fangKe = (TextView) layout.findViewById(R.id.fangke);
		tx_ziLiaoWanShanDu = (TextView) layout.findViewById(R.id.tx_ziliaowanshandu);
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		vp_home = (ViewPager) layout.findViewById(R.id.vp_home);
		// The adapter always has two pages of shortcut tiles.
		vp_home.setAdapter(new HomePagerAdapter());
		vp_home.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page 0 shows only the right arrow and page 1 only the left, so each visible
				// arrow points to the other page.
				if (position==0) {
					iv_left.setVisibility(View.GONE);
					iv_right.setVisibility(View.VISIBLE);
				}else {
					iv_left.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		tv_NoCertification =  (TextView) layout.findViewById(R.id.tv_NoCertification);
		tv_NoCertification.setOnClickListener(this);
        if(idCertificateStatus.equals("2")){
        	tv_NoCertification.setVisibility(View.GONE);
        }else{
        	tv_NoCertification.setVisibility(View.VISIBLE);
        }
        layout.findViewById(R.id.tv_lookHome).setOnClickListener(this);
        // The arrows are looked up after the page listener is attached; that listener touches them
        // only on later page changes.
        iv_left = (ImageView) layout.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        iv_right = (ImageView) layout.findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
		//没有网络时显示已保存的课堂信息
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			ToolLinlUtils.showToast(getActivity(),"网络已断开，请检查网络状态");
			// Reads the values cached by the last successful figures reply; each missing key
			// yields a single space.
			sp = getActivity().getSharedPreferences("KETANGID", Context.MODE_PRIVATE);
			String name = sp.getString("keTangName", " ");
			String jinRiYuYue = sp.getString("jinRiYuYue", " ");
			String jinRiShouRu = sp.getString("jinRiShouRu", " ");
			String zongShouRu = sp.getString("zongShouRu", " ");
			String ziLiaoWanShanDu = sp.getString("ziLiaoWanShanDu", " ");
			String fangKe = sp.getString("fangKe", " ");
			if (name!=null && jinRiYuYue != null  && jinRiShouRu!=null &&
					zongShouRu!=null && ziLiaoWanShanDu!=null && fangKe!= null) {
				keTangName.setText(name);
				// The cached completeness already carries its percent sign, e.g. "60%" shows as
				// 资料完善度60%.
				tx_ziLiaoWanShanDu.setText("资料完善度"+ziLiaoWanShanDu);
			}else {
				tx_ziLiaoWanShanDu.setText("资料完善度0%");
			}
		}
	}
	
	 /**
	  * Binds remote URLs through NetworkImageHolderView; turning is started by the caller, not
	  * here.
	  */
	 private void setBanner(List<String> networkImages){
			convenientBanner.setPages(
					new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, networkImages)
					//设置两个点图片作为翻页指示器
					.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
		}
	 
	 /**
	  * Same binding for bundled drawables; nothing starts turning for this fallback.
	  */
	 private void setBannerLocal(List<Integer> networkImages){
		convenientBanner.setPages(
				new CBViewHolderCreator<LocalImageHolderView>() {
					@Override
					public LocalImageHolderView createHolder() {
						return new LocalImageHolderView();
					}
				}, networkImages)
				//设置两个点图片作为翻页指示器
				.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_NoCertification:
			//没有认证，直接去上传认证资料
			startActivity(new Intent(getActivity(),CertificatedDataActivity.class));
			break;
		case R.id.tv_lookHome:
			//查看课堂主页
			Intent intent = new Intent(base, ChangDiSettingActivity.class);
			intent.putExtra("isMySelfHome", true);
			intent.putExtra("keTangId", shouYeKeTangId);
			intent.putExtra("keTangName", name);
			startActivity(intent);
			break;
		case R.id.iv_left:
			vp_home.setCurrentItem(0);
			break;
		case R.id.iv_right:
			vp_home.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	   //启动ConvenientBanner
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Re-read so that returning from the certification upload screen updates the notice.
	        keTangGuanLiYuanId = base.getSharedPreferences("USER", Context.MODE_PRIVATE).getString("userId", " ");
	        idCertificateStatus  = getActivity().getSharedPreferences("CertificateStatus", Context.MODE_PRIVATE).getString("IdCertificateStatus", "0");
	        if(idCertificateStatus.equals("2")){
	        	tv_NoCertification.setVisibility(View.GONE);
	        }else{
	        	tv_NoCertification.setVisibility(View.VISIBLE);
	        }
	        //开始自动翻页
	        if (networkImages.size()!=0) {
	        	 // Turns every 5000 ms, and only for remote images.
	        	 convenientBanner.startTurning(5000);
			}
	    }

	    //停止自动翻页
	    @Override
	     public void onPause() {
	          super.onPause();
	          if (networkImages.size()!=0) {
	        	  // Mirrors onResume: stopped only when turning could have been started.
	        	  convenientBanner.stopTurning();
				}
	    }
	    
		/**
		 * Posts the manager id to keTangShouYe. Every array element overwrites the same views and
		 * cache, so with several elements the last one wins.
		 */
		public void getKeTangInfo(){
			RequestParams params = new RequestParams();
			if (keTangGuanLiYuanId != null) {
				params.put("keTangGuanLiYuanId", keTangGuanLiYuanId);
				SysooLin.i("keTangGuanLiYuanId:"+keTangGuanLiYuanId);
			}
			CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/keTangShouYe", params, new CommLinUtils.HttpListCallBack() {
				
				@Override
				public void onOk(JSONArray array) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
				    	 String keTangMing = obj.optString("keTangMing");
				         String guanLiYuanXingMing = obj.optString("guanLiYuanXingMing");
				         // optString gives "" for a missing key, so a reply with
				         // guanLiYuanXingMing "A" and keTangMing "B" shows "A-B", and one with
				         // neither shows "-".
				         name = guanLiYuanXingMing+"-"+keTangMing;
				         keTangName.setText(name);
				         String jinRiYuYue = obj.optString("jinRiYuYueShu");
				         String jinRiShouRu = obj.optString("jinRiYingShou");
				         String zongShouRu = obj.optString("leiJiShouRu");
				         String fangKe = obj.optString("liuLanLiang");
				         String ziLiaoWanShanDu = obj.optString("ziLiaoWanShanDu");
				         shouYeKeTangId = obj.optString("keTangId");
				         yongHuTouXiangUrl = obj.optString("touXiangUrl");
				         SysooLin.i("yongHuTouXiangUrl:"+yongHuTouXiangUrl);
				         // optString never returns null, so the loader is asked to display even an
				         // empty URL.
				         if(yongHuTouXiangUrl!=null){
				    		 ImageLoader.getInstance().displayImage(yongHuTouXiangUrl, userImage);
				    	 }
				         sp = base.getSharedPreferences("KETANGID", Context.MODE_PRIVATE); // also once the tab is gone
				         SharedPreferences.Editor ed = sp.edit();
				         ed.putString("keTangId",shouYeKeTangId);
				         ed.putString("keTangName", name);
				         ed.putString("jinRiYuYue", jinRiYuYue);
				         ed.putString("jinRiShouRu", jinRiShouRu);
				         ed.putString("zongShouRu",zongShouRu);
				         ed.putString("ziLiaoWanShanDu", ziLiaoWanShanDu);
				         ed.putString("fangKe",fangKe );
				         // commit writes synchronously, so the cache is complete before any later
				         // offline read.
				         ed.commit();
				         tx_jinRiYuYueShu.setText(jinRiYuYue);
				         tx_jinRiShouRu.setText(jinRiShouRu);
				         tx_zongShouRu.setText(zongShouRu);
				         tx_fangKe.setText(fangKe);
				         if (!TextUtils.isEmpty(ziLiaoWanShanDu)) {
				        	 tx_ziLiaoWanShanDu.setText("资料完善度"+ziLiaoWanShanDu);
				        	 // E.g. "75.5%" splits to "75.5", parses to 75.5 and is truncated to
				        	 // progress 75.
				        	 String []parts  =  ziLiaoWanShanDu.split("%");
				        	 double f = Double.parseDouble(parts[0]); 
				        	 int n=(int)f; 
				        	 progressBar.setProgress(n);
						}else {
							// An empty value shows 0% and resets the bar.
							tx_ziLiaoWanShanDu.setText("资料完善度0%");
							progressBar.setProgress(0);
						}
				         // Called once per element; the reply's first element is the one that
				         // closes the dialog.
				         dismissProgressDialog();
					}
				}
			
				@Override
				public void onFail() {
					dismissProgressDialog();
				}
			});	
		}
  
		/**
		 * Requests banner entries of type "1"; each tuPianUrl becomes one remote page.
		 */
		public void getBannerData() {
			RequestParams params = new RequestParams();
			params.put("leiXing", "1");
			CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/huoQuGuangGao", params, new CommLinUtils.HttpListCallBack() {
				
				@Override
				public void onOk(JSONArray array) {
					// A fresh list, so the size checks in onResume and onPause follow the latest
					// reply.
					networkImages =new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						String tuPianUrl = obj.optString("tuPianUrl");
						networkImages.add(tuPianUrl);
					}
					if (networkImages.size() == 0) {
						setBannerLocal(localImages);
					}else {
						setBanner(networkImages);
						// Started here as well because onResume may already have run while the
						// list was still empty.
						convenientBanner.startTurning(5000);
					}
				}
			
				@Override
				public void onFail() {
					setBannerLocal(localImages);
				}
			});	
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the client when no fix arrived before the fragment is destroyed; after a fix
			// the listener has already stopped it.
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
		  /**
		   * High-accuracy mode, bd09ll coordinates, a 5000 ms request interval and address lookup;
		   * start() begins requesting at once.
		   */
		  private void initLocation(){
		        LocationClientOption option = new LocationClientOption();
		        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
		        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		        int span=5000;
		        option.setScanSpan(span);//设置发起定位请求的间隔
		        option.setIsNeedAddress(true);//设置需要地址信息
		        mLocationClient.setLocOption(option);
		        mLocationClient.start();
		    }

		        
		    public class MyLocationListener implements BDLocationListener {

		        @Override
		        public void onReceiveLocation(BDLocation location) {
		                // A null location is ignored, and the client keeps running until a real
		                // fix comes in.
		                if (location != null) {
		                	myApp.weiDu = location.getLatitude();
		                	myApp.jingDu = location.getLongitude();
		                    mLocationClient.stop();
		                }
		        }

		    }
		    
	 	 /**
	 	  * viewpager适配器
	 	  */
	 	private class HomePagerAdapter extends PagerAdapter {

	 		@Override
	 		public int getCount() {
	 			// Fixed at two pages: orders and venue settings, then income and peers.
	 			return 2;
	 		}

	 		@Override
	 		public boolean isViewFromObject(View arg0, Object arg1) {
	 			return arg0 == arg1;
	 		}

	 		/**
	 		 * 销毁
	 		 */
	 		@Override
	 		public void destroyItem(ViewGroup container, int position, Object object) {
	 			container.removeViewAt(position);
	 		}

	 		/**
	 		 * 创建
	 		 */
	 		@Override
	 		public Object instantiateItem(ViewGroup container, int position) {
	 			// Each page is inflated anew and its tile listeners are bound here, so they read
	 			// the current fields at click time.
	 			View layout = View.inflate(getActivity(), R.layout.view_home_page_item, null);
	 			LinearLayout ll_tabLeft = (LinearLayout) layout.findViewById(R.id.ll_tabLeft);
	 			ImageView iv_tabLeft = (ImageView) layout.findViewById(R.id.iv_tabLeft);
	 			TextView tv_tabLeft = (TextView) layout.findViewById(R.id.tv_tabLeft);
	 			LinearLayout ll_tabRight = (LinearLayout) layout.findViewById(R.id.ll_tabRight);
	 			ImageView iv_tabRight = (ImageView) layout.findViewById(R.id.iv_tabRight);
	 			TextView tv_tabRight = (TextView) layout.findViewById(R.id.tv_tabRight);
	 			if (position == 0) {
	 				iv_tabLeft.setImageResource(R.drawable.home_dingdan);
	 				tv_tabLeft.setText("订单管理");
	 				ll_tabLeft.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(base,OrderManagerActivity.class));
						}
					});
	 				iv_tabRight.setImageResource(R.drawable.home_ditu);
	 				tv_tabRight.setText("场地设置");
	 				ll_tabRight.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						 	Intent intent = new Intent(base,KeTangChangDiZhuYeActivity.class);
							SysooLin.i("Id:"+shouYeKeTangId);
							// Read at click time, so a classroom id that arrived after the page
							// was built is still passed on.
							intent.putExtra("keTangId", shouYeKeTangId);
							intent.putExtra("keTangName", name);
							startActivity(intent);
						}
					});
	 			} else {
	 				iv_tabLeft.setImageResource(R.drawable.home_guanli);
	 				tv_tabLeft.setText("收入管理");
	 				ll_tabLeft.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
			                startActivity(new Intent(getActivity(), IncomeManagerActivity.class));
						}
					});
	 				iv_tabRight.setImageResource(R.drawable.home_sousuo);
	 				tv_tabRight.setText("查看同行");
	 				ll_tabRight.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),SiteListActivity.class));
						}
					});
	 			}
	 			// The page view itself is the key object that isViewFromObject compares by
	 			// identity.
	 			container.addView(layout);
	 			return layout;
	 		}

	 	}
	 	/**
	 	 * Assigned in initView; the arrow click handlers jump straight to page 0 or 1.
	 	 */
	 	private ViewPager vp_home;
	 	private ImageView iv_left;
	 	private ImageView iv_right;

}
