/*
 * Shows a classroom home page for the logged-in user, fetched from the server, as an Android
 * activity. onCreate starts the request, and the response callback copies each JSON field into a
 * String field and its matching view. The callback reads the photo album and the first comment
 * from embedded JSON arrays, then calls changeUI to bind the album to the horizontal gallery
 * through GalleryAdapter. onClick handles back, share and the link to more comments.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.SharedUtils;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.HuiFu;
import com.talretix.onehourclassroom.model.PingLun;
import com.talretix.onehourclassroom.model.TuPian;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDetailDataActivity extends BaseActivity{
	/**
	 * View references assigned in initView; the response callback writes into them directly, so
	 * they must already be found when the server answers.
	 */
	private TextView tv_jiaoShiShuLiang;
	private CircleImageView civ_icon;
	private TextView tv_changDiMing;
	private RatingBar rb_pingJiaFenShu;//评价分数
	private ImageView bgImageView;
	private TextView tv_pingJiaFenShu;
	private TextView tv_shouKeZuiDiJiaGe;
	private TextView tv_keTangDiZhi;
	private TextView tv_mianJi;
	private TextView tv_xueWeiShu;
	private TextView tv_yingYeTime;
	private MyHorizontalScrollView id_horizontalScrollView;
	private TextView tv_miaoShuXiangFuPingJia;
	private TextView tv_jiaoXueTaiDuPingJia;
	private TextView tv_xiangYingSuDuPingJia;
	private TextView tv_pingJiaRenNiCheng;
	private TextView tv_KeTangInfo;
	private TextView tv_neiRong;
	private TextView tv_keTangMing;
	private TextView tv_chuangJianShiJian;
	private TextView tv_zongFen;
	private TextView tv_zongPingJiaShu;
	private CircleImageView iv_pingJiaRenTouXiangUrl;
	/** 图片适配器 */
	private GalleryAdapter adapter = null;
	/** 教室老师头像 */
	private String touXiangUrl = null;
	/** 背景图 */
	private String beiJingTu = null;
	/** 电话 */
	private String dianHua = null;
	/** 场地名称 */
	private String changDiMing = null;
	/** 老师数量 */
	private String jiaoShiShuLiang = null;
	/** 评价分数 */
	private String pingJiaFenShu = null;
	/** 总评价数 */
	private String zongPingJiaShu = null;
	/** 面积 */
	private String mianJi = null;
	/** 学位数 */
	private String xueWeiShu = null;
	/** 课堂地址 */
	private String keTangDiZhi = null;
	/** 开始营业时间 */
	private String kaiShiYingYeShiJian = null;
	/** 结束营业时间 */
	private String jieShuYingYeShiJian = null;
	/** 价格 */
	private String jiaGe = null;
	private String jingDu = null;
	private String weiDu = null;
	private PingLun pingLun = null;

	private List<HuiFu> keTangPingJiaHuiFuList = null;
	/** 老师相册 */
	private List<String> listLaoShiXiangCe = null;
	private List<TuPian> keTangPingJiaHuiFuTuPianList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the request is started, because the callback looks up
		// nothing itself and relies on the views already found.
		setContentView(R.layout.activity_my_detail_data);
		showBaseUpBar(false);
		startDetailData();
		// Writes the launcher icon to ImageTools.logoPath only when no file exists there, so an
		// existing file at that path is kept as is.
		File file = new File(ImageTools.logoPath);
		if (!file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
			BitmapLinUtils.saveBitmapToFile(bitmap, ImageTools.logoPath);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_back) {
			finish();
		}else if (id == R.id.iv_shared) {
			// Shares the venue name as currently shown, trimmed; before the response arrives this
			// is whatever text the layout holds.
			SharedUtils.showShare(MyDetailDataActivity.this,tv_changDiMing.getText().toString().trim());
		}else if(id==R.id.tv_gengDuoPingJia){//查看更多评价
			//我的评价
			startActivity(new Intent(base,MyEvaluateActivity.class));
			// Finishing after starting the evaluation screen means pressing back there does not
			// return to this page.
			finish();
		}
	}
	
	@Override
	protected void initView() {
		// Every clickable view registers this activity as its listener, so all three clicks arrive
		// in onClick.
		civ_icon = (CircleImageView) findViewById(R.id.civ_icon);
		bgImageView = (ImageView) findViewById(R.id.iv_bg);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_shared).setOnClickListener(this);
		tv_changDiMing = (TextView) findViewById(R.id.tv_changDiMing);
		rb_pingJiaFenShu = (RatingBar) findViewById(R.id.rb_pingJiaFenShu);
		tv_pingJiaFenShu = (TextView) findViewById(R.id.tv_pingJiaFenShu);
		tv_shouKeZuiDiJiaGe = (TextView) findViewById(R.id.tv_shouKeZuiDiJiaGe);
		tv_keTangDiZhi = (TextView) findViewById(R.id.tv_keTangDiZhi);
		tv_jiaoShiShuLiang = (TextView) findViewById(R.id.tv_jiaoShiShuLiang);
		tv_mianJi = (TextView) findViewById(R.id.tv_mianJi);
		tv_xueWeiShu = (TextView) findViewById(R.id.tv_xueWeiShu);
		tv_yingYeTime = (TextView) findViewById(R.id.tv_yingYeTime);
		id_horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		// The adapter is created empty here and only receives its list in changeUI, after the
		// response is parsed.
		adapter=new GalleryAdapter(base);
		tv_miaoShuXiangFuPingJia = (TextView) findViewById(R.id.tv_miaoShuXiangFuPingJia);
		tv_jiaoXueTaiDuPingJia = (TextView) findViewById(R.id.tv_jiaoXueTaiDuPingJia);
		tv_xiangYingSuDuPingJia = (TextView) findViewById(R.id.tv_xiangYingSuDuPingJia);
		iv_pingJiaRenTouXiangUrl = (CircleImageView) findViewById(R.id.iv_pingJiaRenTouXiangUrl);
		tv_pingJiaRenNiCheng = (TextView) findViewById(R.id.tv_pingJiaRenNiCheng);
		tv_KeTangInfo = (TextView) findViewById(R.id.tv_KeTangInfo);
		tv_neiRong = (TextView) findViewById(R.id.tv_neiRong);
		tv_keTangMing = (TextView) findViewById(R.id.tv_keTangMing);
		tv_chuangJianShiJian = (TextView) findViewById(R.id.tv_chuangJianShiJian);
		findViewById(R.id.tv_gengDuoPingJia).setOnClickListener(this);
	}
	
	/** 把数值传进去*/
	private void changeUI() {
		// Runs at the end of the success callback: it loads the avatar again through ImageTools'
		// loader, sets the teacher count again, and hands the freshly built album list to the
		// gallery.
		ImageTools.getImageLoader().displayImage(touXiangUrl, civ_icon);
		tv_jiaoShiShuLiang.setText(jiaoShiShuLiang);
		adapter.setList(listLaoShiXiangCe);
		id_horizontalScrollView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		
	}

	/***
	 * 课堂主页
	 */
	private void startDetailData() {
		RequestParams params=new RequestParams();
		// The logged-in user's id is sent under the key keTangId, so the page always shows the
		// classroom of the current login.
		params.put("keTangId", MyApp.getInstance().getLoginUser().getYongHuId());
		SysooLin.i("课堂id:"+MyApp.getInstance().getLoginUser().getYongHuId());
		// On failure nothing is done, so the fields keep their earlier values and the views keep
		// their layout defaults.
		CommLinUtils.startHttpList(this, "http://203.0.113.1:8080/onehour_gateway/huoQuKeTangZhuYe", params, new CommLinUtils.HttpListCallBackItem() {
			@Override
			public void onOk(JSONObject json) {
				//头像
				touXiangUrl=json.optString("touXiangUrl");
				ImageLoader.getInstance().displayImage(touXiangUrl, civ_icon);
				//背景图
				beiJingTu=json.optString("beiJingTuUrl");
				ImageLoader.getInstance().displayImage(beiJingTu, bgImageView);
				//场地名称
				changDiMing=json.optString("changDiMing");
				tv_changDiMing.setText(changDiMing);
				//电话
				dianHua=json.optString("dianHua");
				//教师数量
				jiaoShiShuLiang=json.optString("jiaoShiShuLiang");
				tv_jiaoShiShuLiang.setText(jiaoShiShuLiang);
				//面积
				mianJi=json.optString("mianJi");
				tv_mianJi.setText(mianJi);
				//学位数累
				xueWeiShu=json.optString("xueWeiShu");
				tv_xueWeiShu.setText(xueWeiShu);
				//开始营业时间
				kaiShiYingYeShiJian=json.optString("kaiShiYingYeShiJian");
				//结束营业时间
				jieShuYingYeShiJian=json.optString("jieShuYingYeShiJian");
				// Start and end times are joined with a tilde; for example "9:00" and "18:00" show
				// as "9:00~18:00", and missing values give just "~".
				tv_yingYeTime.setText(kaiShiYingYeShiJian+"~"+jieShuYingYeShiJian);
				//课堂地址
				keTangDiZhi=json.optString("keTangDiZhi");
				tv_keTangDiZhi.setText(keTangDiZhi);
				//经度
				jingDu=json.optString("jingDu");
				//纬度
				weiDu=json.optString("weiDu");
				//评价分数
				pingJiaFenShu=json.optString("pingJiaFenShu");
				tv_pingJiaFenShu.setText(pingJiaFenShu);
				// The same helper result drives the star rating and, on the next line, replaces
				// the raw score text set just above.
				rb_pingJiaFenShu.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));
				tv_pingJiaFenShu.setText(""+StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));
				//价格
				jiaGe=json.optString("jiaGe");
				tv_shouKeZuiDiJiaGe.setText(jiaGe);
				
				//课堂相册
				String keTangXiangCeList = json.optString("keTangXiangCeList");
				//获取评论列表
				String pingLunList = json.optString("pingLunList");
				// A new list is built on each response, so the gallery never mixes photos from
				// earlier loads.
				listLaoShiXiangCe=new ArrayList<String>();
				JSONArray arrXiangCe;
				try {
					// If the album field is missing, optString gives an empty string, the
					// constructor throws, and the catch skips both the album loop and the whole
					// comment block; changeUI still runs with an empty list.
					arrXiangCe = new JSONArray(keTangXiangCeList);
					for (int i = 0; i < arrXiangCe.length(); i++) {
						JSONObject jsonXc = arrXiangCe.optJSONObject(i);
						// Only each photo's tuPianUrl is kept, in server order, which is the order
						// the gallery shows them.
						listLaoShiXiangCe.add(jsonXc.optString("tuPianUrl"));
					}
					
					//获取评论列表中的第一个
					JSONArray arrPingLun=new JSONArray(pingLunList);
					JSONObject jsonPingLun = arrPingLun.optJSONObject(0);
					//评论列表为空时没有第一个评论
					if (jsonPingLun != null) {
						//评论ID
						String pingJiaId = jsonPingLun.optString("pingJiaId");
						//评价人姓名
						String pingJiaRenXingMing = jsonPingLun.optString("pingJiaRenXingMing");
						tv_pingJiaRenNiCheng.setText(pingJiaRenXingMing);
						//评价人头像
						String pingJiaRenTouXiangUrl = jsonPingLun.optString("pingJiaRenTouXiangUrl");
						ImageLoader.getInstance().displayImage(pingJiaRenTouXiangUrl,iv_pingJiaRenTouXiangUrl);
						//评价人昵称
						String pingJiaRenNiCheng = jsonPingLun.optString("pingJiaRenNiCheng");
						//评论时间
						String chuangJianShiJian = jsonPingLun.optString("chuangJianShiJian");
						// The comment's creation time is shown in tv_KeTangInfo, not in
						// tv_chuangJianShiJian.
						tv_KeTangInfo.setText(chuangJianShiJian);
						//服务态度
						String fuWuTaiDuPingJia = json.optString("fuWuTaiDuPingJia");
						tv_jiaoXueTaiDuPingJia.setText(fuWuTaiDuPingJia);
						//描述相符评价
						String miaoShuXiangFuPingJia = json.optString("miaoShuXiangFuPingJia");
						tv_miaoShuXiangFuPingJia.setText(miaoShuXiangFuPingJia);
						//响应速度评价
						String xiangYingSuDuPingJia = json.optString("xiangYingSuDuPingJia");
						tv_xiangYingSuDuPingJia.setText(xiangYingSuDuPingJia);
						//评价类型
						String pingJiaLeiXing = jsonPingLun.optString("pingJiaLeiXing");
						String neiRong = jsonPingLun.optString("neiRong");
						tv_neiRong.setText(neiRong);
						String zongKeShiShu = jsonPingLun.optString("zongKeShiShu");
						String keTangMing = jsonPingLun.optString("keTangMing");
						tv_keTangMing.setText(keTangMing);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called after the try block so the gallery is bound even when parsing fails
				// partway.
				changeUI();
			}
			
			@Override
			public void onFail() {
				
			}
		});
	}
	
	/***
	 * 图片适配器
	 */
	class GalleryAdapter extends ListItemAdapter<String> {
		/**
		 * Binds each photo URL to a fixed-size image cell in the horizontal gallery.
		 */
		public GalleryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ImageView iv;
			// A new cell is inflated and sized only when no recycled view is passed in; recycled
			// cells keep their ImageView in the tag and skip the layout work.
			if (v == null) {
				v = View.inflate(context,
						R.layout.view_imageview_item, null);
				iv = (ImageView) v.findViewById(R.id.imageView1);
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				// Three cells fit across MainActivity.width after subtracting five times the value
				// fromDpToPx gives for 10; with a width of 1080 and that value at 30, each cell is
				// (1080 - 150) / 3 = 310 pixels wide.
				params.width = (int) ((MainActivity.width - BitmapLinUtils.fromDpToPx(10.0F) * 5.0F) / 3.0F);
				// LayoutParams height is in pixels, so cells are 240 pixels tall on every screen
				// density.
				params.height = 240;
				iv.setLayoutParams(params);
				v.setTag(iv);
			} else {
				iv = (ImageView) v.getTag();
			}
			// The image is loaded on every call, including recycled cells, so a reused view is
			// rebound to the URL at the current position.
			ImageTools.getImageLoader().displayImage(myList.get(position), iv,
					ImageTools.getDefaultOptions());
			
			return v;
		}
	}

}
