/*
 * Shows one teacher's rating summary and a list of review comments, fetched from a gateway
 * endpoint for the teacher id passed in the launching Intent. initView binds the views, reads the
 * Intent extras and calls getDataForNet, which posts a request and fills the summary views and the
 * review adapter from the first element of the parsed response. The four filter tabs change
 * pingJiaLeiXing, fetch again and move the selected state through changeBG. Three nested adapters
 * render reviews, the replies under each review, and a horizontal strip of reply images.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.interfaces.OnTitleBack;
import com.talretix.onehourclassroom.model.PingJiaBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;
import com.talretix.onehourclassroom.view.SmartImageView;
import com.talretix.onehourclassroom.xlistviews.XListView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PingJiaListActivity extends BaseActivity implements View.OnClickListener {

	private XListView lv = null;
	private MyEvaluateAdapter adapter;
	private String REQUEST_URL;
	private String laoshiID;
	private String laoshiName;
	private TextView text_teacher_name;
	private TextView tv_pingJiaFenShu;
	private TextView tv_zongPingJiaShu;
	private TextView tv_haoPingShu;
	private TextView tv_ZhongPingShu;
	private TextView tv_chaPingShu;
	private TextView tv_dengJiMingCheng;
	private RatingBar rb_miaoShuXiangFuPingJia;
	private RatingBar rb_jiaoXueTaiDuPingJia;
	private RatingBar rb_xiangYingSuDuPingJia;
	
	
	/**
	 * Set to "1", "2" or "3" by the tab clicks in onClick; getDataForNet sends it only when it
	 * differs from "0".
	 */
	private String pingJiaLeiXing="0";//0代表全部
	private LinearLayout ll_all,ll_good,ll_center,ll_fail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingjia);
		showBack(true);

		setOnTitleBack(new OnTitleBack() {
			@Override
			public void back() {
				finish();
			}
		});
		setTitleText("评价");
	}

	@Override
	protected void initView() {
		text_teacher_name = (TextView) findViewById(R.id.text_teacher_name);
		tv_pingJiaFenShu = (TextView) findViewById(R.id.tv_pingJiaFenShu);
		tv_zongPingJiaShu = (TextView) findViewById(R.id.tv_zongPingJiaShu);
		tv_haoPingShu = (TextView) findViewById(R.id.tv_haoPingShu);
		tv_ZhongPingShu = (TextView) findViewById(R.id.tv_ZhongPingShu);
		tv_chaPingShu = (TextView) findViewById(R.id.tv_chaPingShu);
		tv_dengJiMingCheng = (TextView) findViewById(R.id.tv_dengJiMingCheng);
		rb_miaoShuXiangFuPingJia = (RatingBar) findViewById(R.id.rb_miaoShuXiangFuPingJia);
		rb_jiaoXueTaiDuPingJia = (RatingBar) findViewById(R.id.rb_jiaoXueTaiDuPingJia);
		rb_xiangYingSuDuPingJia = (RatingBar) findViewById(R.id.rb_xiangYingSuDuPingJia);
		
		ll_all=(LinearLayout) findViewById(R.id.ll_all);
		ll_good=(LinearLayout) findViewById(R.id.ll_good);
		ll_center=(LinearLayout) findViewById(R.id.ll_center);
		ll_fail=(LinearLayout) findViewById(R.id.ll_fail);
		ll_all.setOnClickListener(this);
		ll_good.setOnClickListener(this);
		ll_center.setOnClickListener(this);
		ll_fail.setOnClickListener(this);
		
		// The first tab is highlighted to match the initial pingJiaLeiXing of "0".
		changeBG(true,false,false,false);
		
		lv = (XListView) findViewById(R.id.listView1);
		
		// Pull gestures are off because getDataForNet always asks for page 1 with up to 50 items,
		// so there is no further page to load.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		
		adapter = new MyEvaluateAdapter(this);
		lv.setAdapter(adapter);
		
		// Both extras must be read before getDataForNet, since the request carries laoshiID and
		// the response handler shows laoshiName.
		laoshiID=getIntent().getStringExtra("laoshiID");
		laoshiName=getIntent().getStringExtra("laoshiName");
		getDataForNet();
	}
	
	
	
	/**
	 * Builds the request from laoshiID and the current filter, shows a progress dialog, and on
	 * success updates the summary views and replaces the adapter's rows; each call is independent,
	 * so a tab click simply reissues it.
	 */
	private void getDataForNet(){
		RequestParams params=new RequestParams();
		params.put("laoShiId",laoshiID);
		params.put("dangQianYeMa","1");
		params.put("meiYeShuLiang","50");
		// The type parameter is left out for "0", so that request carries no type filter.
		if(!pingJiaLeiXing.equals("0")){
			params.put("pingJiaLeiXing", pingJiaLeiXing);
		}
		showProgressDialog();
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeGengDuoPingJia", params, new CommLinUtils.HttpCallBackString() {
			
			@Override
			public void onOk(String result) {
				try {
					LogUtils.i("返回的更多评价"+result);
					
					// When laoshiID is null the response is logged and otherwise ignored.
					if (laoshiID != null) {
						//服务器返回的JSON数据，采用Gson解析
						PingJiaBean pingJiaBean = GsonUtils.json2Bean(result, PingJiaBean.class);
						if(pingJiaBean.code.equals("1")){
							if(pingJiaBean.list!=null){
								// Only the first element of the list holds the summary and the
								// review rows that are shown.
								PingJiaBean.pingjiaZ pingjiaZ=pingJiaBean.list.get(0);
								text_teacher_name.setText(laoshiName);
								// A five-character score is cut to its first three characters, so
								// "4.875" is shown as "4.8分". Any other length, or null, is shown
								// unchanged with "分" appended.
								if(pingjiaZ.pingJiaFenShu != null && pingjiaZ.pingJiaFenShu.length()==5){
									tv_pingJiaFenShu.setText(pingjiaZ.pingJiaFenShu.substring(0, 3)+"分");
								}else{
									tv_pingJiaFenShu.setText(pingjiaZ.pingJiaFenShu+"分");
								}
								tv_zongPingJiaShu.setText(pingjiaZ.zongPingJiaShu);
								tv_haoPingShu.setText("("+pingjiaZ.haoPingShu+")");
								tv_ZhongPingShu.setText("("+pingjiaZ.ZhongPingShu+")");
								tv_chaPingShu.setText("("+pingjiaZ.chaPingShu+")");
								tv_dengJiMingCheng.setText(pingjiaZ.dengJiMingCheng);
								
								// Float.parseFloat throws on null or non-numeric text; the catch
								// below then skips the remaining bars and the list update.
								rb_miaoShuXiangFuPingJia.setRating(Float.parseFloat(pingjiaZ.miaoShuXiangFuPingJia));
								rb_jiaoXueTaiDuPingJia.setRating(Float.parseFloat(pingjiaZ.jiaoXueTaiDuPingJia));
								rb_xiangYingSuDuPingJia.setRating(Float.parseFloat(pingjiaZ.xiangYingSuDuPingJia));
								
								
								// When the review list is null the adapter keeps the rows from the
								// previous request, so an earlier filter's reviews stay visible.
								if(pingjiaZ.pingLunList!=null){
									adapter.setList(pingjiaZ.pingLunList);
								}
								
								
							}
						}
					}
				} catch (Exception e) {
				}
				// Placed after the try/catch so the dialog is closed even when parsing or view
				// updates throw.
				dismissProgressDialog();
			}
			
			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}
	@Override
	protected void initData() {
	}

	/**
	 * Each tab sets its type code, starts a new fetch, and highlights itself while clearing the
	 * other three.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_all:
			pingJiaLeiXing="0";
			getDataForNet();
			changeBG(true,false,false,false);
			break;
		case R.id.ll_good:
			pingJiaLeiXing="1";
			getDataForNet();
			changeBG(false,true,false,false);
			break;
		case R.id.ll_center:
			pingJiaLeiXing="2";
			getDataForNet();
			changeBG(false,false,true,false);
			break;
		case R.id.ll_fail:
			pingJiaLeiXing="3";
			getDataForNet();
			changeBG(false,false,false,true);
			break;
		default:
			break;
		}		
	}

	
	
	/**
	 * Exactly one argument is passed as true in every call here, so a single tab shows as
	 * selected.
	 */
	private void changeBG(boolean all,boolean good,boolean center,boolean fail){
		ll_all.setSelected(all);
		ll_good.setSelected(good);
		ll_center.setSelected(center);
		ll_fail.setSelected(fail);
	}
	
	
	/**
	 * Renders one review per row from the list that getDataForNet passes to setList.
	 */
	class MyEvaluateAdapter extends ListItemAdapter<PingJiaBean.pingLun> {

		public MyEvaluateAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A new view is inflated on every call and the passed-in view is not reused, so
			// HolderView only groups the lookups for this call.
			v = View.inflate(context, R.layout.view_evaluate_item2, null);

			HolderView holder = new HolderView();

			holder.civ_icon = (CircleImageView) v.findViewById(R.id.civ_icon);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
			holder.tv_msg = (TextView) v.findViewById(R.id.tv_msg);
			holder.lv_pingLun = (ListViewLin) v.findViewById(R.id.lv_pingLun);
			holder.tv_shangKeInfo = (TextView) v.findViewById(R.id.tv_shangKeInfo);
			holder.tv_rely = (TextView) v.findViewById(R.id.tv_rely);
			PingJiaBean.pingLun pl = myList.get(position);
			
			ImageLoader.getInstance().displayImage(pl.pingJiaRenTouXiangUrl,holder.civ_icon, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2,R.drawable.icon_demo2));
			
			holder.tv_time.setText(pl.chuangJianShiJian);
			holder.tv_msg.setText(pl.neiRong);
			holder.tv_name.setText(pl.pingJiaRenXingMing);
			
			StringBuffer shangKeInfo=new StringBuffer();
			shangKeInfo.append("< ");
			shangKeInfo.append(StringLinUtils.XueDuan(pl.xueDuan));
			shangKeInfo.append(StringLinUtils.NianJi(pl.nianJi));
			shangKeInfo.append(StringLinUtils.XueKe(pl.xueKe));
			shangKeInfo.append("　");
			shangKeInfo.append(StringLinUtils.LeiXing(pl.shouKeLeiXing));
			shangKeInfo.append("　");
			shangKeInfo.append(pl.zongKeShi);
			shangKeInfo.append("小时 >");
			
			holder.tv_shangKeInfo.setText(FilterUtil.filterStr(shangKeInfo.toString()));
			
			
			// A fresh reply adapter is attached only when the review has a reply list; otherwise
			// the inner list keeps no adapter.
			if(pl.laoShiPingJiaHuiFuList!=null) {
				HuiFuAdapter adap = new HuiFuAdapter(base);
				adap.setList(pl.laoShiPingJiaHuiFuList);
				holder.lv_pingLun.setAdapter(adap);
			}
			
			return v;
		}

		class HolderView {
			CircleImageView civ_icon;
			ListViewLin lv_pingLun;
			TextView tv_name;
			TextView tv_time;
			TextView tv_msg;
			TextView tv_rely;
			TextView tv_shangKeInfo;
		}

		/**
		 * Renders each reply or follow-up under a review, with an optional image strip.
		 */
		class HuiFuAdapter extends ListItemAdapter<PingJiaBean.laoShiPingJiaHuiFu> {

			public HuiFuAdapter(Context context) {
				super(context);
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				v = View.inflate(context, R.layout.view_huifu_item2, null);
				HolderView holder = new HolderView();
				holder.text_ddd = (TextView) v.findViewById(R.id.text_ddd);
				holder.tv_huifu = (TextView) v.findViewById(R.id.tv_huifu);
				holder.id_horizontalScrollView = (MyHorizontalScrollView) v.findViewById(R.id.id_horizontalScrollView);
				PingJiaBean.laoShiPingJiaHuiFu huifu = myList.get(position);
				
				// The color comes from the activity's resources, since this inner class is nested
				// in the activity.
				holder.tv_huifu.setTextColor(getResources().getColor(R.color.lanse));
				
				
				// Only the exact type text "回复" gets the teacher-reply label; every other value
				// gets the parent follow-up label.
				if (huifu.huiFuLeiXing.equals("回复")) {
					holder.text_ddd.setText("【老师回复】");
				} else{
					holder.text_ddd.setText("【家长追评】");
				} 
				holder.tv_huifu.setText(huifu.neiRong);
				// The image strip gets an adapter only when the reply has at least one image.
				if(huifu.laoShiPingJiaHuiFuTuPianList.size()!=0){
					TuPianAdapter adapter=new TuPianAdapter(base);
					adapter.setList(huifu.laoShiPingJiaHuiFuTuPianList);
					holder.id_horizontalScrollView.setAdapter(adapter);
				}
				return v;
			}

			class HolderView {
				TextView text_ddd;
				TextView tv_huifu;
				MyHorizontalScrollView id_horizontalScrollView;
			}
			
			/**
			 * Shows one image per item; unlike the two outer adapters it reuses a passed-in view
			 * and stores the SmartImageView in the view's tag to skip findViewById.
			 */
			class TuPianAdapter extends ListItemAdapter<PingJiaBean.HuiFuTuPian> {
				public TuPianAdapter(Context context) {
					super(context);
				}
				@Override
				public View getView(int position, View view, ViewGroup parent) {
					SmartImageView siv=null;
					if(view==null) {
						view = View.inflate(context,R.layout.view_tupian_item, null);
						siv=(SmartImageView) view.findViewById(R.id.imageView1);
						view.setTag(siv);
					}
					else {
						siv =(SmartImageView) view.getTag();
					}
					
					// The same placeholder drawable is used for loading, empty URL and failure.
					ImageLoader.getInstance().displayImage(myList.get(position).tuPianUrl,siv, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2,R.drawable.icon_demo2));
					
					return view;
				}
			}

		}
	}
}
