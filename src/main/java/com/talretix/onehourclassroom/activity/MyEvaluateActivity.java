/*
 * Shows the rating summary and a paged list of comments for one classroom, whose id comes from the
 * keTangId extra. Each fetch goes through startMyEvaluate, which sends the page number, a fixed
 * page size of 8 and an optional rating-type filter. Its callback fills the summary stars and
 * counts, then either replaces or extends listPingLun depending on isLoadMore. pageNum, isLoadMore
 * and pingLunLeiXing are shared state that the XListView listener, the four filter tabs and a
 * successful reply each set before calling startMyEvaluate. MyEvaluateAdapter draws each comment
 * with a nested HuiFuAdapter for its replies, and adds a reply dialog and a dial button when
 * isMySelfHome is set.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.HuiFu;
import com.talretix.onehourclassroom.model.PingLun;
import com.talretix.onehourclassroom.model.TuPian;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.talretix.onehourclassroom.xlistviews.XListView;
import com.talretix.onehourclassroom.xlistviews.XListView.IXListViewListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价  ----评价页面
 *
 *
 */
public class MyEvaluateActivity extends BaseActivity implements OnScrollListener,OnTouchListener {

    /**
     * List with pull-to-load-more; initView attaches its load listener and this activity as its
     * scroll listener.
     */
    private XListView lv = null;
    /**
     * Used as the Context for the nested HuiFuAdapter inside the row adapter, where this refers to
     * the adapter rather than the activity.
     */
    private MyEvaluateActivity instance;
	/**
	 * Read from the launching Intent; if it is null, startMyEvaluate still sends the request, but
	 * with no parameters at all.
	 */
	private String keTangId = null;




	/**
	 * From the "isMySelfHome" extra, default false; when false every row hides its reply text and
	 * its dial icon.
	 */
	private boolean isMySelfHome;
	/**
	 * 加载更多
	 */
	private boolean isLoadMore = false;
	/**
	 * 当前页数
	 */
	private int pageNum = 1;

	private IXListViewListener mIXListViewListener = new IXListViewListener() {

		// Clearing isLoadMore makes onOk start a new list instead of appending, and pageNum 1 asks
		// for the first page again.
		public void onRefresh() {

			isLoadMore=false;
			pageNum = 1;// 设为1
			startMyEvaluate();
		}

		// pageNum advances before the request so it asks for the next page, e.g. after the first
		// page it becomes 2; onOk then appends to the existing listPingLun.
		public void onLoadMore() {
			isLoadMore = true;
			pageNum++;
			startMyEvaluate();
		}
	};
	/**
	 * Three detail rating bars, filled from the response in onOk.
	 */
	private RatingBar rb_miaoShuXiangFuPingJia;
	private RatingBar rb_fuWuTaiDuPingJia;
	private RatingBar rb_xiangYingSuDuPingJia;
	private LinearLayout ll_all;
	private LinearLayout ll_good;
	private LinearLayout ll_center;
	private LinearLayout ll_fail;
	private TextView tv_chaPingShu;
	private TextView tv_ZhongPingShu;
	private TextView tv_haoPingShu;
	private TextView tv_zongPingJiaShu;
	private TextView tv_pingJiaFenShu;
	private RatingBar rb_pingjiaratingbar;
	private ListViewLin listViewLin;
	/**
	 * 评论类型
	 */
	private String pingLunLeiXing = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// Resize the layout instead of letting the keyboard cover it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 键盘弹出时调整布局
		setContentView(R.layout.activity_my_evaluate);
		setTitleText("评价");
	}

	@Override
	protected void initView() {
		// The two extras set up the whole page: which classroom to load and whether the reply and
		// call controls appear.
		Intent intent = getIntent();
		keTangId = intent.getStringExtra("keTangId");
		isMySelfHome = intent.getBooleanExtra("isMySelfHome", false);


		//隐藏软键盘
		RelativeLayout rela_eva = (RelativeLayout) findViewById(R.id.rela_eva);
		// Touching the root layout hides the keyboard; onTouch returns false, so the touch still
		// reaches the child views.
		rela_eva.setOnTouchListener(this);

		rb_pingjiaratingbar = (RatingBar) findViewById(R.id.rb_pingjiaratingbar);//平均星评分
//		rb_miaoShuXiangFuPingJia  描述相符星星
//		rb_fuWuTaiDuPingJia 服务态度星星
//		rb_xiangYingSuDuPingJia 响应速度星星
		tv_pingJiaFenShu = (TextView) findViewById(R.id.tv_pingJiaFenShu);
		tv_zongPingJiaShu= (TextView) findViewById(R.id.tv_zongPingJiaShu);
//		tv_haoPingShu好评数  tv_chaPingShu差评数  中评数量 tv_ZhongPingShu， 三个按钮 tv_chaPingShu ， tv_haoPingShu , tv_ZhongPingShu;
		tv_haoPingShu = (TextView) findViewById(R.id.tv_haoPingShu);
		tv_ZhongPingShu = (TextView) findViewById(R.id.tv_ZhongPingShu);
		tv_chaPingShu = (TextView) findViewById(R.id.tv_chaPingShu);
   		rb_miaoShuXiangFuPingJia = (RatingBar) findViewById(R.id.rb_miaoShuXiangFuPingJia);
		rb_fuWuTaiDuPingJia = (RatingBar) findViewById(R.id.rb_fuWuTaiDuPingJia);
		rb_xiangYingSuDuPingJia = (RatingBar) findViewById(R.id.rb_xiangYingSuDuPingJia);
		ll_all= (LinearLayout) findViewById(R.id.ll_all);
		ll_good= (LinearLayout) findViewById(R.id.ll_good);
		ll_center= (LinearLayout) findViewById(R.id.ll_center);
		ll_fail= (LinearLayout) findViewById(R.id.ll_fail);

		// onClick below handles these four ids as the filter tabs.
		ll_all.setOnClickListener(this);
		ll_good.setOnClickListener(this);
		ll_center.setOnClickListener(this);
		ll_fail.setOnClickListener(this);

		// Starts with the all tab highlighted, matching the initial pingLunLeiXing of "0".
		changeBG(true,false,false,false);


		lv = (XListView) findViewById(R.id.listView1);
		// Load-more starts enabled; onOk turns it off when a load-more returns an empty page, and
		// tab clicks or a posted reply turn it back on.
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(false);//不加载刷新
		lv.setXListViewListener(mIXListViewListener);//监听

		lv.setOnScrollListener(this);

		// The adapter exists before the first request so onOk always has a target for setList.
		adapter=new MyEvaluateAdapter(this);
		lv.setAdapter(adapter);
		// First fetch: page 1, isLoadMore false, no type filter.
		startMyEvaluate();
	}


	/**
	 * 隐藏键盘
	 *
	 */
	private void hideKeyboard() {
		// Hiding needs the focused view's window token, so with no focused view nothing is hidden.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(MyEvaluateActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			if (MyEvaluateActivity.this.getCurrentFocus()!=null) {
				inputManager.hideSoftInputFromWindow(MyEvaluateActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * 显示键盘
	 */
	private void displayKeyboard(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// Flag 0 requests the keyboard without the implicit or forced show flags.
		inputManager.showSoftInput(editText,0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
	}

	/**
	 * 改变背景色
	 * @param all
	 * @param good
	 * @param center
	 * @param fail
	 */
	private void changeBG(boolean all,boolean good,boolean center,boolean fail){
		// setSelected lets each tab's selected-state styling mark the active filter; every call
		// here passes exactly one true flag.
		ll_all.setSelected(all);
		ll_good.setSelected(good);
		ll_center.setSelected(center);
		ll_fail.setSelected(fail);
	}

	@Override
	public void onClick(View v) {
		// Each tab sets its type, restarts at page 1 and re-enables load-more before fetching;
		// isLoadMore is not touched, so when it is false the response replaces the list. Example:
		// tapping the bad tab sends pingJiaLeiXing "3" with dangQianYeMa 1.
		switch (v.getId()) {
		case R.id.ll_all:
			pingLunLeiXing="0";
			pageNum=1;
			lv.setPullLoadEnable(true);
			startMyEvaluate();
			changeBG(true,false,false,false);
			break;
		case R.id.ll_good:
			pingLunLeiXing="1";
			pageNum=1;
			lv.setPullLoadEnable(true);
			startMyEvaluate();
			changeBG(false,true,false,false);
			break;
		case R.id.ll_center:
			pingLunLeiXing="2";
			pageNum=1;
			lv.setPullLoadEnable(true);
			startMyEvaluate();
			changeBG(false,false,true,false);
			break;
		case R.id.ll_fail:
			pingLunLeiXing="3";
			pageNum=1;
			lv.setPullLoadEnable(true);
			startMyEvaluate();
			changeBG(false,false,false,true);
			break;
		default:
			break;
		}
	}


	private MyEvaluateAdapter adapter = null;
	private List<PingLun> listPingLun=new ArrayList<PingLun>();//评论list (a load-more may come before any first page)
	/**
	 * Rebuilt for every parsed comment in onOk, so each PingLun holds its own reply list.
	 */
	private List<HuiFu> keTangPingJiaHuiFuList = null;//老师评价回复list
	private List<TuPian> listTuPian=null;//图片list
	/**
	 * Shows the progress dialog, then sends the current pageNum, the page size and the filter;
	 * both onOk and onFail end by stopping the list's load indicator and dismissing the dialog.
	 */
	private void startMyEvaluate() {
		showProgressDialog();
		RequestParams params = new RequestParams();
		if (keTangId!=null) {
			params.put("keTangId", keTangId);//课堂ID
			params.put("dangQianYeMa", pageNum);//当前页数
			params.put("meiYeShuLiang", 8);//每页加载8条
			// The type parameter is added only for a specific filter, so the all tab asks for
			// every type.
			if(!pingLunLeiXing.equals("0")){
				params.put("pingJiaLeiXing", pingLunLeiXing);//评价类型
			}
		}
		// Endpoint that returns the summary ratings together with one page of comments.
		String url = "http://203.0.113.10:8080/onehour_gateway/huoQuKeTangGengDuPingJia";//我的评价地址

		CommLinUtils.startHttpList(this, url, params, new CommLinUtils.HttpListCallBackItem() {
			@Override
			public void onOk(JSONObject fromObject) {
				// optString gives an empty string for a missing key, so every summary field below
				// is a non-null string.
				String pingJiaFenShu = fromObject.optString("pingJiaFenShu");//平均分
				String miaoShuXiangFuPingJia = fromObject.optString("miaoShuXiangFuPingJia");//描述相符
				String haoPingShu = fromObject.optString("haoPingShu");//好评数
				String xiangYingSuDuPingJia = fromObject.optString("xiangYingSuDuPingJia");//响应速度
				String fuWuTaiDuPingJia = fromObject.optString("fuWuTaiDuPingJia");//服务态度
				// The average score is converted by StringLinUtils.fenShuBaoLiuYiWeiXiaoShu before
				// it reaches the star bar.
				rb_pingjiaratingbar.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));//平均评分


                String chaPingShu = fromObject.optString("chaPingShu");//差评数
				String zhongPingShu = fromObject.optString("zhongPingShu");//中评数
				String  zongPingJiaShu = fromObject.optString("zongPingJiaShu");//总评价数
				String pingLunList = fromObject.optString("pingLunList");

				// Counts are shown as received strings.
				tv_zongPingJiaShu.setText(zongPingJiaShu);//总评论
				//没有平均评分 就显示0.0 分
				if (pingJiaFenShu.equals("0")&&pingJiaFenShu.equals("")) {
					rb_pingjiaratingbar.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));
				}
				// The unit is appended to the raw value, e.g. "4.5" shows as "4.5分".
				tv_pingJiaFenShu.setText(pingJiaFenShu+"分");
				// Counts are wrapped in parentheses, e.g. haoPingShu "12" shows as "(12)".
				tv_haoPingShu.setText("("+haoPingShu+")");
				tv_chaPingShu.setText("("+chaPingShu+")");
				tv_ZhongPingShu.setText("("+zhongPingShu+")");

				// A fresh load (first page, tab change or posted reply) starts a new list; a
				// load-more keeps the old list and appends this page to it.
				if(!isLoadMore){
					listPingLun=new ArrayList<PingLun>();
				}
				try {
					// If pingLunList is not a valid JSON array, the JSONException skips the rest
					// of this block, including the final three star bars, but the adapter still
					// receives listPingLun.
					JSONArray arrPingLun = new JSONArray(pingLunList);//解析评论数组

					for (int i = 0; i < arrPingLun.length(); i++) {
						JSONObject jsonPingLun = arrPingLun.optJSONObject(i);//取出第 i个对象 一个个的遍历到集合里面方便取出
						String pingJiaId = jsonPingLun.optString("pingJiaId");//评论ID
						String pingJiaRenXingMing = jsonPingLun.optString("pingJiaRenXingMing");//评论人姓名（一对一教师资源名称）

						String pingJiaRenTouXingUrl = jsonPingLun.optString("pingJiaRenTouXingUrl");//评论人头像地址（一对一教师资源头像地址）
						String pingJiaRenNiCheng = jsonPingLun.optString("pingJiaRenNiCheng");//评论人昵称（一对一教师资源昵称）
						String pingJiaRenDianHua = jsonPingLun.optString("dianHua");//评论人电话
						String chuangJianShiJian = jsonPingLun.optString("chuangJianShiJian");//创建时间
						String pingJiaLeiXing = jsonPingLun.optString("pingJiaLeiXing");//评价类型 0综合评分；1好评；2中评；3差评
						String neiRong = jsonPingLun.optString("neiRong");//内容
						String zongKeShiShu = jsonPingLun.optString("zongKeShiShu");//总课时数
						String keTangMing = jsonPingLun.optString("keTangMing");//课堂名称

						String laoShiPingJiaHuiFuList = jsonPingLun.optString("keTangPingJiaHuiFuList");//老师评价回复List

						String miaoShuXiangFuPingJia2 = jsonPingLun.optString("miaoShuXiangFuPingJia");//描述相符仔评论人信息处
						String xiangYingSuDuPingJia2 = jsonPingLun.optString("xiangYingSuDuPingJia");//响应速度
						String fuWuTaiDuPingJia2 = jsonPingLun.optString("fuWuTaiDuPingJia");//服务态度
						SysooLin.i("miaoShuXiangFuPingJia2:"+miaoShuXiangFuPingJia2+"xiangYingSuDuPingJia2:"+xiangYingSuDuPingJia2+"fuWuTaiDuPingJia2:"+fuWuTaiDuPingJia2);



						//评分星星  判断服务器取得的 miaoShuXiangFuPingJia不等于0的时候 将miaoShuXiangFuPingJia这个字段转换为浮点型赋值给rb_miaoShuXiangFuPingJia
						if (!miaoShuXiangFuPingJia.equals("0")) {
							rb_miaoShuXiangFuPingJia.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(miaoShuXiangFuPingJia2));//描述相符
						}
						if (!fuWuTaiDuPingJia.equals("0")) {
							rb_fuWuTaiDuPingJia.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(fuWuTaiDuPingJia2));//服务态度
						}
						if (!xiangYingSuDuPingJia.equals("0")) {
							rb_xiangYingSuDuPingJia.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(xiangYingSuDuPingJia2));//响应速度
						}



						//老师评价回复
						keTangPingJiaHuiFuList = new ArrayList<HuiFu>();
						// A comment whose reply field is missing or not an array throws here,
						// which ends parsing for it and for every later comment on the page.
						JSONArray arrHuiFu = new JSONArray(laoShiPingJiaHuiFuList);
						for (int j = 0; j < arrHuiFu.length(); j++) {
							JSONObject jsonHuiFu = arrHuiFu.optJSONObject(j);
							String leiXing = jsonHuiFu.optString("leiXing");     //回复对象
							String chuangJianShiJian2 = jsonHuiFu.optString("chuangJianShiJian"); //创建时间
							String neiRong2 = jsonHuiFu.optString("neiRong");     //内容
							String pingJiaHuiFuId = jsonHuiFu.optString("pingJiaHuiFuId");  //回复ID


							keTangPingJiaHuiFuList.add(new HuiFu(chuangJianShiJian2,leiXing,neiRong2,pingJiaHuiFuId,listTuPian));

						}

						// The parsed reply list travels inside the PingLun, where the row adapter
						// later reads it to build the nested list.
						listPingLun.add(new PingLun(pingJiaId, pingJiaRenXingMing, pingJiaRenTouXingUrl, pingJiaRenNiCheng, pingJiaRenDianHua, chuangJianShiJian, fuWuTaiDuPingJia, miaoShuXiangFuPingJia, xiangYingSuDuPingJia, pingJiaLeiXing, neiRong, zongKeShiShu, keTangMing,keTangPingJiaHuiFuList));
					}

					// Only a load-more that returns zero items turns off further loading; a short
					// page, e.g. 3 of 8 items, leaves it on.
					if (isLoadMore) {
						if (arrPingLun.length()==0) {
							lv.setPullLoadEnable(false);
						}
					}


                    // The summary values are set last, after the per-comment values above.
                    rb_miaoShuXiangFuPingJia.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(miaoShuXiangFuPingJia));//描述相符
					rb_fuWuTaiDuPingJia.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(fuWuTaiDuPingJia));//服务态度
					rb_xiangYingSuDuPingJia.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(xiangYingSuDuPingJia));//响应速度

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs after a parse error, so the comments added before the failure are
				// still shown.
				adapter.setList(listPingLun);

				stopListRefresh();
				dismissProgressDialog();
			}


			@Override
			public void onFail() {
				stopListRefresh();
				dismissProgressDialog();
			}

			// After a load-more, isLoadMore is cleared so the next request, such as a tab click,
			// replaces the list instead of appending to it; otherwise the refresh header is
			// stopped.
			void stopListRefresh() {
				if (isLoadMore) {
					isLoadMore = false;
					lv.stopLoadMore();
				} else {
					lv.stopRefresh();
				}
			}


		});
	}


	/**
	 * 回复适配器
	 */
   class HuiFuAdapter extends ListItemAdapter<HuiFu>{
	   /**
	    * @param context
	    */
	   public HuiFuAdapter(Context context) {
		   super(context);
	   }
	   /*
		    * (non-Javadoc)
		    *
		    * @see android.widget.Adapter#getView(int, android.view.View,
		    * android.view.ViewGroup)
		    */
		   @Override
		   public View getView(int position, View v, ViewGroup parent) {
			   // A new row is inflated on every call and the recycled view is not reused; context
			   // and myList come from ListItemAdapter.
			   View view = View.inflate(context, R.layout.view_huifu_item,
					   null);
			   TextView tv_huifu = (TextView) view
					   .findViewById(R.id.tv_huifu);
			   HuiFu huifu = myList.get(position);
				   // Replies of type "回复" are blue with a bracketed label, e.g. content "谢谢" shows
				   // as "【场地回复】：谢谢"; other types show as "type：content".
				   if(huifu.getLeiXing().equals("回复")){
					   tv_huifu.setTextColor(Color.rgb(0, 0, 255));
					   tv_huifu.setText("【场地"+huifu.getLeiXing()+"】："+huifu.getNeiRong());
				   }else{
					   tv_huifu.setText(huifu.getLeiXing()+"："+huifu.getNeiRong());
				   }
			   return view;
		   }

   }



	class MyEvaluateAdapter extends ListItemAdapter<PingLun>{

		 public MyEvaluateAdapter(Context context) {
				super(context);
			}
			/*
			 * (non-Javadoc)
			 *
			 * @see android.widget.Adapter#getView(int, android.view.View,
			 * android.view.ViewGroup)
			 */
            @Override
            public View getView(final int position, View v, ViewGroup parent) {
                // Like the reply adapter, this inflates a fresh row per call, so nothing has to be
                // reset from a recycled view.
                View itemView = View.inflate(context, R.layout.view_evaluate_item,
                        null);

                CircleImageView civ_icon = (CircleImageView) itemView
                        .findViewById(R.id.civ_icon);
                TextView tv_name = (TextView) itemView
                        .findViewById(R.id.tv_name);
                TextView tv_time = (TextView) itemView
                        .findViewById(R.id.tv_time);
                TextView tv_msg = (TextView) itemView
                        .findViewById(R.id.tv_msg);
                TextView tv_KeTangInfo = (TextView) itemView
                        .findViewById(R.id.tv_KeTangInfo);
                TextView tv_rely = (TextView) itemView
                        .findViewById(R.id.tv_rely);
                ImageView iv_call = (ImageView) itemView
                        .findViewById(R.id.iv_call);
                ListViewLin lv_pingLun = (ListViewLin) itemView
                        .findViewById(R.id.lv_pingLun);
                // Reply and dial controls appear only on one's own page; their listeners are still
                // attached below either way.
                if (!isMySelfHome) {
                    tv_rely.setVisibility(View.GONE);
                    iv_call.setVisibility(View.GONE);
                }
                PingLun pl = listPingLun.get(position);
                if (listPingLun.size() > 0) {

                    ImageTools.getImageLoader().displayImage(pl.getPingJiaRenTouXingUrl(), civ_icon);
                    tv_time.setText(pl.getChuangJianShiJian());
                    tv_msg.setText(pl.getNeiRong());
                    tv_name.setText(pl.getPingJiaRenNiCheng());
                    tv_KeTangInfo.setText("<" + pl.getKeTangMing() + "  "
                            + pl.getZongKeShiShu() + "小时>");

                    // The dialog field is assigned by builder.show() at the end of this handler,
                    // so both dialog buttons find it set by the time they can be clicked.
                    tv_rely.setOnClickListener(new OnClickListener() {
                        private AlertDialog dialog;

                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(base);
                            View view = View.inflate(base,
                                    R.layout.editext_add_liaotian, null);
                            final EditText editext_text = (EditText) view
                                    .findViewById(R.id.editext_text);
                            // The emoji filter keeps such characters out of the reply text.
                            editext_text.setFilters(new InputFilter[]{
                                    FilterUtil.FILTER_EMOJI
                            });
                            builder.setView(view);
                            view.findViewById(R.id.btn_queding)
                                    .setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            String neirong = editext_text.getText()
                                                    .toString();
                                            // Empty input shows a toast and leaves the dialog
                                            // open.
                                            if (TextUtils.isEmpty(neirong)) {
                                                ToolLinlUtils.showToast(base,
                                                        "请输入回复内容");
                                            } else {
                                                hideKeyboard();// 隐藏键盘
                                                RequestParams params = new RequestParams();
                                                // The comment is looked up by position at click
                                                // time, so it comes from whatever listPingLun holds
                                                // at that moment.
                                                PingLun pingLun = listPingLun.get(position);
                                                // pingJiaId is added only when it is not null; the
                                                // reply content is always sent.
                                                if (pingLun.getPingJiaId() != null) {
                                                    params.put("pingJiaId",
                                                            pingLun.getPingJiaId());// 评论ID
                                                }
                                                params.put("neiRong", neirong);
                                                // Sent through the shared asynchronous client held
                                                // by MyApp.
                                                MyApp.getInstance().asyncHttpClient
                                                        .post("http://203.0.113.10:8080/onehour_gateway/keTangDuanHuiFuPingJia",
                                                                params,
                                                                new AsyncHttpResponseHandler() {
                                                                    @Override
                                                                    public void onSuccess(
                                                                            int statusCode,
                                                                            Header[] headers,
                                                                            byte[] responseBody) {
                                                                        String result = new String(
                                                                                responseBody);
                                                                        JSONObject jsonObject;
                                                                        try {
                                                                            jsonObject = new JSONObject(
                                                                                    result);
                                                                            String code = jsonObject
                                                                                    .optString("code");// 错误码
                                                                            String message = jsonObject
                                                                                    .optString("message");// 错误信息

                                                                            // 错误码为1则代表成功
                                                                            if (code.equals("1")) {
                                                                                ToolLinlUtils.showToast(
                                                                                        base,
                                                                                        "发表成功");
                                                                                hideKeyboard();// 隐藏键盘
                                                                                dialog.dismiss();
                                                                                pageNum = 1;
                                                                                lv.setPullLoadEnable(true);
                                                                                startMyEvaluate();// 重新加载数据
                                                                            } else {
                                                                                // Any other code shows the server's message and
                                                                                // keeps the dialog open.
                                                                                showToast(message);
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }

                                                                    // A transport failure shows nothing and leaves the
                                                                    // dialog open.
                                                                    @Override
                                                                    public void onFailure(
                                                                            int statusCode,
                                                                            Header[] headers,
                                                                            byte[] responseBody,
                                                                            Throwable error) {
                                                                    }
                                                                });
                                            }
                                        }
                                    });
                            view.findViewById(R.id.btn_quxiao).setOnClickListener(
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                            // show() both displays the dialog and returns it, which is what the
                            // button handlers dismiss.
                            dialog = builder.show();
                        }

                    });
                }
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself; the number is read from listPingLun at click time.
                iv_call.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listPingLun.get(position).getDianHua() != null) {
                            Intent intent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:"
                                            + listPingLun.get(position).getDianHua()));
                            startActivity(intent);
                        }
                    }
                });
                // The nested reply list gets an adapter only when there are replies; because rows
                // are never reused, an empty list leaves it without one.
                if(pl.getKeTangPingJiaHuiFuList().size() != 0){
                    HuiFuAdapter adap = new HuiFuAdapter(instance);
                    adap.setList(pl.getKeTangPingJiaHuiFuList());
                    lv_pingLun.setAdapter(adap);
                }
                return itemView;
            }
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starting a finger drag on the list hides the keyboard; other scroll states do nothing.
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:{
				hideKeyboard();// 隐藏键盘
				break;
			}
	}
	}

	/**
	 * No per-scroll work is done; only the scroll-state changes above are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Returning false leaves the touch unconsumed, so the touched view still handles it normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();// 隐藏键盘
		return false;
	}

	/**
	 * 点击EditText以外的区域隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached only for touches that no view consumes; both ACTION_UP and ACTION_CANCEL hide
		// the keyboard, and returning true marks the event as handled.
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_UP:
				hideKeyboard();// 隐藏键盘
				break;
			case MotionEvent.ACTION_CANCEL:
				hideKeyboard();// 隐藏键盘
				break;
		}
		return true;
	}
}
