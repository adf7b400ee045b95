/*
 * Shows a classroom venue's home page to its owner and lets the owner edit it. onResume fetches
 * the page JSON from the gateway through startDetailData and fills the text views, rating bar,
 * avatar, cover and a horizontal photo gallery, plus the first review. When there is no
 * connection, initView fills the same views from two SharedPreferences files instead. Picking a
 * picture through GetPictureFragment ends in mOnGetPictureListener, which uploads either the
 * avatar or the cover depending on the updateKeTangPhoto flag set before the picker opens.
 * Long-pressing a gallery photo deletes it on the server, and getTuPianData then reloads just the
 * album, refilling the shared images and listLaoShiXiangCe lists.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.SharedUtils;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaseActivity;
import com.talretix.onehourclassroom.activity.ChangDiDataActivity;
import com.talretix.onehourclassroom.activity.MyEvaluateActivity;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.GetPictureFragment;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;
import com.talretix.onehourclassroom.view.PopupWindowLin;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.utils.CommonUtils;

/**
 * 课堂首页
 */

public class KeTangChangDiZhuYeActivity extends BaseActivity implements
		MyHorizontalScrollView.OnItemClickListener {
	private TextView tv_changDiMing;
	private TextView tv_jiaoShiShuLiang;
	private TextView tv_mianJi;
	private TextView tv_xueWeiShu;
	private TextView tv_keTangDiZhi;
	private TextView tv_yingYeTime;
	private TextView tv_pingJiaZongShu;
	private TextView tv_pingJiaFenShu;
	private RatingBar rb_pingJiaFenShu;
	private TextView tv_shouKeZuiDiJiaGe;
	private ImageView iv_infoSetting;
	private ImageView iv_addImg;
	private ImageView iv_pingJiaManagement;
	private CircleImageView civ_icon;
	private ImageView bgImageView;
	/**
	 * Created once in initView and reused: each album load replaces its list and reattaches it to
	 * the scroll view.
	 */
	private GalleryAdapter adapter = null;
	private MyHorizontalScrollView id_horizontalScrollView;

	// 创建者评价
	private TextView tv_zongFeng; // 综合分
	private TextView tv_miaoShuXiangFuPingJia; // 评价-描述相符
	private TextView tv_jiaoXueTaiDuPingJia; // 评价-教学态度
	private TextView tv_xiangYingSuDuPingJia; // 评价-响应速度
	private CircleImageView iv_pingJiaRenTouXiangUrl; // 创建者头像
	private TextView tv_pingJiaRenNiCheng;// 评价人昵称
	private TextView tv_KeTangInfo; // 创建时间
	private TextView tv_neiRong; // 评论内容
	private TextView tv_chuangJianShiJian;
	private TextView tv_keTangMing; // 课堂名称

	/**
	 * Last values parsed from the detail response, overwritten on every load; optString yields an
	 * empty string rather than null when a key is absent.
	 */
	private String touXiangUrl = null;
	private String beiJingTu = null;
	private String dianHua = null;
	private String changDiMing = null;
	private String jiaoShiShuLiang = null;
	private String pingJiaFenShu = null;
	private String zongPingJiaShu = null;
	private String mianJi = null;
	private String xueWeiShu = null;
	private String keTangDiZhi = null;
	private String kaiShiYingYeShiJian = null;
	private String jieShuYingYeShiJian = null;
	private String jiaGe = null;
	private String jingDu = null;
	private String weiDu = null;
	/**
	 * Parallel to images: both are rebuilt in the same loop, so gallery position i is the photo
	 * whose id sits at images index i. The delete dialog relies on this to turn an adapter
	 * position into a tuPianId.
	 */
	private List<String> listLaoShiXiangCe = null;
	private List<Image> images = null;
	/**
	 * Both come from the launching Intent's extras and may be null; keTangId goes into the
	 * requests and keTangName gates the change-cover popup.
	 */
	private String keTangId;
	private String keTangName;
	/**
	 * File resolved from the Uri of the last picked picture and handed to one of the upload
	 * methods.
	 */
	private File fileImage = null;
	/**
	 * Holds the most recent delete-confirmation dialog returned by builder.show().
	 */
	private AlertDialog dialog;
	/**
	 * Set to this in onCreate and used as the Context when the picture listener resolves a Uri to
	 * a path.
	 */
	private KeTangChangDiZhuYeActivity instance;
	/**
	 * Reassigned to different preference files in onResume, initData, the offline branch of
	 * initView and the cover-upload callback, so the file it points at depends on which of these
	 * ran last.
	 */
	private SharedPreferences sp;
	/**
	 * Cover URL read back from the keTangBeiJing preferences, where upLoadKeTangBeiJingPhoto
	 * stores it after an upload.
	 */
	private String bgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ke_tang_chang_di_zhu_ye);
		instance = this;
		// 判断课堂头像是否存在，不存在就把logo拷贝一份
		File file = new File(ImageTools.logoPath);
		if (!file.exists()) {
			// The launcher icon is decoded and written out only when no file exists at
			// ImageTools.logoPath, so an existing file is never overwritten.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			// 拷贝
			BitmapLinUtils.saveBitmapToFile(bitmap, ImageTools.logoPath);
		}
		showBaseUpBar(false);
		Intent intent = getIntent();
		// Either extra may be absent, which leaves the field null; the request builders check
		// keTangId before putting it in their parameters.
		keTangId = intent.getStringExtra("keTangId");
		keTangName = intent.getStringExtra("keTangName");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the settings, add-photo or review screens
		// reloads the whole page. The progress dialog shown here is closed by startDetailData's
		// callbacks.
		sp = getSharedPreferences("keTangBeiJing", Context.MODE_PRIVATE);
		bgUrl = sp.getString("keTangBeiJingTu", "");

		showProgressDialog();
		startDetailData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bg:
			// The change-cover popup opens only when a keTangName extra was passed in.
			if (keTangName != null) {
				initmPopupWindowViewAdd();
			}

			break;
		case R.id.civ_icon2:
			PopupWindowLin popupWindowLin = new PopupWindowLin(
					KeTangChangDiZhuYeActivity.this,
					new PopupWindowLin.OnSelectItem() {
						@Override
						public void onIndex(int index) {
							// Set before the picker opens so mOnGetPictureListener sends the
							// result as the avatar rather than the cover. It is cleared on cancel
							// or after a successful avatar upload.
							updateKeTangPhoto = true;
							// Index 0 opens the picker with false as the second argument and tag
							// "camera"; any other index passes true and uses tag "picture".
							if (index == 0) {
								GetPictureFragment
										.newInstance(2,
												false, false, mOnGetPictureListener)
										.show(getSupportFragmentManager(),
												"camera");
							} else {
								GetPictureFragment
										.newInstance(2,
												true, false, mOnGetPictureListener)
										.show(getSupportFragmentManager(),
												"picture");
							}
						}
					});
			popupWindowLin.showAtLocation(getTopEventView(),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_baseinfo_setting2:
			// The settings screen is started without extras, unlike the add-photo and review
			// screens.
			startActivity(new Intent(base, ChangDiDataActivity.class));
			break;
		case R.id.tv_add_img2:
			// Passes keTangId so the add-photo screen works on this classroom; when it returns,
			// onResume reloads the album.
			Intent intent = new Intent(base, AddPhotoActivity.class);
			intent.putExtra("keTangId", keTangId);
			startActivity(intent);
			break;
		// The management icon and the more-reviews link open the same review screen with identical
		// extras.
		case R.id.tv_pinglun_management2:
			Intent intent3 = new Intent(base, MyEvaluateActivity.class);
			intent3.putExtra("keTangId", keTangId);
			intent3.putExtra("isMySelfHome", true);
			startActivity(intent3);
			break;
		case R.id.tv_gengDuoPingJia2:
			Intent intent2 = new Intent(base, MyEvaluateActivity.class);
			intent2.putExtra("keTangId", keTangId);
			intent2.putExtra("isMySelfHome", true);
			startActivity(intent2);
			break;
		case R.id.iv_back2:
			finish();
			break;
		case R.id.iv_shared2:
			// Shares the trimmed text currently shown in tv_changDiMing, so before the first load
			// completes it is whatever that view holds.
			SharedUtils.showShare(KeTangChangDiZhuYeActivity.this, tv_changDiMing
					.getText().toString().trim());
			break;
		}
	}

	@Override
	protected void initView() {

		iv_infoSetting = (ImageView) findViewById(R.id.tv_baseinfo_setting2);
		iv_infoSetting.setOnClickListener(this);

		iv_addImg = (ImageView) findViewById(R.id.tv_add_img2);
		iv_addImg.setOnClickListener(this);

		iv_pingJiaManagement = (ImageView) findViewById(R.id.tv_pinglun_management2);
		iv_pingJiaManagement.setOnClickListener(this);
		civ_icon = (CircleImageView) findViewById(R.id.civ_icon2);
		civ_icon.setOnClickListener(this);

		findViewById(R.id.iv_back2).setOnClickListener(this);

		findViewById(R.id.iv_shared2).setOnClickListener(this);

		bgImageView = (ImageView) findViewById(R.id.iv_bg);
		bgImageView.setOnClickListener(this);

		tv_changDiMing = (TextView) findViewById(R.id.tv_changDiMing2);

		rb_pingJiaFenShu = (RatingBar) findViewById(R.id.rb_pingJiaFenShu2);
		// Indicator mode makes the rating bar display-only, so touching it cannot change the
		// score.
		rb_pingJiaFenShu.setIsIndicator(true);

		tv_pingJiaFenShu = (TextView) findViewById(R.id.tv_pingJiaFenShu2);

		tv_shouKeZuiDiJiaGe = (TextView) findViewById(R.id.tv_shouKeZuiDiJiaGe2);

		tv_keTangDiZhi = (TextView) findViewById(R.id.tv_keTangDiZhi2);

		tv_jiaoShiShuLiang = (TextView) findViewById(R.id.tv_jiaoShiShuLiang2);

		tv_mianJi = (TextView) findViewById(R.id.tv_mianJi2);

		tv_xueWeiShu = (TextView) findViewById(R.id.tv_xueWeiShu2);

		tv_yingYeTime = (TextView) findViewById(R.id.tv_yingYeTime2);

		tv_miaoShuXiangFuPingJia = (TextView) findViewById(R.id.tv_miaoShuXiangFuPingJia2);

		tv_jiaoXueTaiDuPingJia = (TextView) findViewById(R.id.tv_jiaoXueTaiDuPingJia2);

		tv_xiangYingSuDuPingJia = (TextView) findViewById(R.id.tv_xiangYingSuDuPingJia2);

		iv_pingJiaRenTouXiangUrl = (CircleImageView) findViewById(R.id.iv_pingJiaRenTouXiangUrl2);

		tv_pingJiaRenNiCheng = (TextView) findViewById(R.id.tv_pingJiaRenNiCheng2);

		tv_KeTangInfo = (TextView) findViewById(R.id.tv_KeTangInfo2);

		tv_neiRong = (TextView) findViewById(R.id.tv_neiRong2);

		tv_keTangMing = (TextView) findViewById(R.id.tv_keTangMing2);

		tv_chuangJianShiJian = (TextView) findViewById(R.id.tv_chuangJianShiJian2);

		findViewById(R.id.tv_gengDuoPingJia2).setOnClickListener(this);

		// 相册
		id_horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);
		id_horizontalScrollView.setOnItemClickListener(this);
		// The adapter is attached to the scroll view only after an album response has been parsed.
		adapter = new GalleryAdapter(base);

		tv_zongFeng = (TextView) findViewById(R.id.tv_zongFen2);
		tv_pingJiaZongShu = (TextView) findViewById(R.id.tv_zongPingJiaShu2);

		// 无网络时显示缓存的数据
		if (!CommonUtils.isNetWorkConnected(this)) {
			// Offline branch: every view is filled from two preference files, YuLanKeTangZhuYe for
			// venue details and keTangZhuYeYongHuPingJia for the review, in place of a server
			// response. With a connection this branch is skipped and onResume's request fills the
			// views.
			Toast.makeText(this, "网络已断开，请检查网络状态", Toast.LENGTH_SHORT).show();
			sp = getSharedPreferences("YuLanKeTangZhuYe", Context.MODE_PRIVATE);
			// getString returns the "" default for any key never stored, so missing entries become
			// empty strings and the suffixes below are still appended. For example, a missing
			// jiaoShiShuLiang shows just "间".
			String touXiangUrl2 = sp.getString("touXiangUrl", "");
			String beiJingTu2 = sp.getString("beiJingTu", "");
			SysooLin.i("touXiangUrl2:" + touXiangUrl2 + "," + "beiJingTu2"
					+ beiJingTu2);
			String changDiMing = sp.getString("changDiMing", "");
			String jiaoShiShuLiang = sp.getString("jiaoShiShuLiang", "");
			String mianJi = sp.getString("mianJi", "");
			String xueWeiShu = sp.getString("xueWeiShu", "");
			String kaiShiYingYeShiJian = sp.getString("kaiShiYingYeShiJian", "");
			String jieShuYingYeShiJian = sp.getString("jieShuYingYeShiJian", "");
			String keTangDiZhi = sp.getString("keTangDiZhi", "");
			String zongPingJiaShu = sp.getString("zongPingJiaShu", "");
			String pingJiaFenShu = sp.getString("pingJiaFenShu", "");
			String jiaGe = sp.getString("jiaGe", "");
			SharedPreferences sp2 = getSharedPreferences(
					"keTangZhuYeYongHuPingJia", Context.MODE_PRIVATE);
			String pingJiaRenXingMing = sp2.getString("pingJiaRenXingMing", "");
			String pingJiaRenTouXingUrl = sp2.getString(
					"pingJiaRenTouXingUrl", "");
			String chuangJianShiJian = sp2.getString("chuangJianShiJian", "");
			String miaoShuXiangFuPingJia = sp2.getString(
					"miaoShuXiangFuPingJia", "");
			String fuWuTaiDuPingJia = sp2.getString("fuWuTaiDuPingJia", "");
			String xiangYingSuDuPingJia = sp2.getString("xiangYingSuDuPingJia",
					"");
			String neiRong = sp2.getString("neiRong", "");
			String zongKeShiShu = sp2.getString("zongKeShiShu", "");
			String keTangMing = sp2.getString("keTangMing", "");

			if (touXiangUrl2 != null) {
				ImageLoader.getInstance().displayImage(touXiangUrl2, civ_icon);
			}
			// 背景图
			if (beiJingTu2 != null) {
				ImageLoader.getInstance().displayImage(beiJingTu2, bgImageView);
			} else {// 给默认图
				bgImageView.setImageResource(R.drawable.my_data_bg);
			}
			// 课堂名称
			if (changDiMing != null) {

				tv_changDiMing.setText(changDiMing);
			} else {
				tv_changDiMing.setText("");
			}
			// 教室数量
			if (jiaoShiShuLiang != null) {
				tv_jiaoShiShuLiang.setText(jiaoShiShuLiang + "间");
			} else {
				tv_jiaoShiShuLiang.setText("0间");
			}
			// 教室面积
			if (mianJi != null) {
				tv_mianJi.setText(mianJi + "m²/间");
			} else {
				tv_mianJi.setText("");
			}
			// 座位数
			if (xueWeiShu != null) {
				tv_xueWeiShu.setText(xueWeiShu);
			} else {
				tv_xueWeiShu.setText("");
			}
			// 营业时间
			if (kaiShiYingYeShiJian != null && jieShuYingYeShiJian != null) {
				// Hours are kept as bare numbers and wrapped with ":00", so kaiShiYingYeShiJian
				// "9" and jieShuYingYeShiJian "18" display as "9:00-18:00".
				tv_yingYeTime.setText(kaiShiYingYeShiJian + ":00-"
						+ jieShuYingYeShiJian + ":00");
			} else {
				tv_yingYeTime.setText("");
			}
			// 地址
			if (keTangDiZhi != null) {
				tv_keTangDiZhi.setText(keTangDiZhi);
			} else {
				tv_keTangDiZhi.setText("");
			}

			// 综合评价书
			if (zongPingJiaShu != null) {
				tv_pingJiaZongShu.setText("(" + zongPingJiaShu + "条评价)");
			} else {
				tv_pingJiaZongShu.setText("(0条评价)");
			}

			// 评价平均分
			if (pingJiaFenShu != null) {
				tv_pingJiaFenShu.setText(pingJiaFenShu);
				// The rating bar is updated only for a non-empty score; for an empty one it keeps
				// its previous rating.
				if (!pingJiaFenShu.equals("")) {
					rb_pingJiaFenShu.setRating(StringLinUtils
							.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));
				}
				// The same score string appears twice, bare in tv_pingJiaFenShu and with the 分
				// suffix in tv_zongFeng, so a cached "4.5" shows as "4.5" and "4.5分".
				tv_zongFeng.setText(pingJiaFenShu + "分");
			} else {
				tv_pingJiaFenShu.setText("");
				tv_zongFeng.setText("0分");
			}

			// 收课最低加个
			if (jiaGe != null) {
				tv_shouKeZuiDiJiaGe.setText("￥" + jiaGe + "/小时");
			} else {
				tv_shouKeZuiDiJiaGe.setText("￥0/小时");
			}

			// 创建者评价
			if (pingJiaRenXingMing != null) {
				tv_pingJiaRenNiCheng.setText(pingJiaRenXingMing);
			} else {
				tv_pingJiaRenNiCheng.setText("");
			}
			if (pingJiaRenTouXingUrl != null) {
				ImageLoader.getInstance().displayImage(pingJiaRenTouXingUrl,
						iv_pingJiaRenTouXiangUrl);
			}
			if (chuangJianShiJian != null) {
				tv_KeTangInfo.setText(chuangJianShiJian);
			}
			SysooLin.i(fuWuTaiDuPingJia + " " + miaoShuXiangFuPingJia + " "
					+ xiangYingSuDuPingJia);
			// 描述相符评价
			if (miaoShuXiangFuPingJia != null) {
				tv_miaoShuXiangFuPingJia.setText(miaoShuXiangFuPingJia);
			} else {
				tv_miaoShuXiangFuPingJia.setText("0.0");
			}

			// 教学态度评价
			if (fuWuTaiDuPingJia != null) {
				tv_jiaoXueTaiDuPingJia.setText(fuWuTaiDuPingJia);
			} else {
				tv_jiaoXueTaiDuPingJia.setText("0.0");
			}

			// 响应速度评价
			if (xiangYingSuDuPingJia != null) {
				tv_xiangYingSuDuPingJia.setText(xiangYingSuDuPingJia);
			} else {
				tv_xiangYingSuDuPingJia.setText("0.0");
			}

			// 评论内容
			if (neiRong != null) {
				tv_neiRong.setText(neiRong);
			}

			// 总课时数
			if (zongKeShiShu != null) {
				// tv_chuangJianShiJian shows the review's zongKeShiShu with an hours suffix, so
				// "12" becomes "12小时". The creation time goes to tv_KeTangInfo instead.
				tv_chuangJianShiJian.setText(zongKeShiShu + "小时");
			} else {
				tv_chuangJianShiJian.setText("");
			}
			// 课堂名称
			if (keTangMing != null) {
				tv_keTangMing.setText(keTangMing);
			}
		}
	}

	@Override
	protected void initData() {
		// Reads the same cached cover URL that onResume reads.
		sp = getSharedPreferences("keTangBeiJing", Context.MODE_PRIVATE);
		bgUrl = sp.getString("keTangBeiJingTu", "");
	}

	// 网络请求
	private void startDetailData() {
		RequestParams params = new RequestParams();
		// keTangId and yongHuId are added only when both are non-null; otherwise the request is
		// sent with no parameters at all.
		if (MyApp.getInstance().getLoginUser().getYongHuId() != null
				&& keTangId != null) {
			params.put("keTangId", keTangId);
			params.put("yongHuId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
		}
		// onOk fills the venue views and then the album and first review. onFail only closes the
		// progress dialog, so the views keep the cached or earlier values.
		CommLinUtils.startHttpList(KeTangChangDiZhuYeActivity.this,
				"http://203.0.113.10:8080/onehour_gateway/huoQuKeTangZhuYe", params,
				new CommLinUtils.HttpListCallBackItem() {
					@Override
					public void onOk(JSONObject json) {
						SysooLin.i("Json:" + json);
						touXiangUrl = json.optString("touXiangUrl");
						ImageLoader.getInstance().displayImage(touXiangUrl,
								civ_icon);
						// 背景图
						beiJingTu = json.optString("beiJingTuUrl");
						if (beiJingTu != null) {
							ImageLoader.getInstance().displayImage(beiJingTu,
									bgImageView);
						} else {// 给默认图
							bgImageView.setImageResource(R.drawable.my_data_bg);
						}

						changDiMing = json.optString("changDiMing");
						tv_changDiMing.setText(changDiMing);

						// 教室数量
						jiaoShiShuLiang = json.optString("jiaoShiShuLiang");
						tv_jiaoShiShuLiang.setText(jiaoShiShuLiang + "间");

						// 教室面积
						mianJi = json.optString("mianJi");
						tv_mianJi.setText(mianJi + "m²/间");

						// 座位数
						xueWeiShu = json.optString("xueWeiShu");
						tv_xueWeiShu.setText(xueWeiShu);

						// 营业时间
						kaiShiYingYeShiJian = json
								.optString("kaiShiYingYeShiJian");
						jieShuYingYeShiJian = json
								.optString("jieShuYingYeShiJian");
						// Hours are written only when both values are non-empty; otherwise
						// tv_yingYeTime keeps what it already showed, such as the text from the
						// offline path.
						if (kaiShiYingYeShiJian != null
								&& jieShuYingYeShiJian != null
								&& !"".equals(kaiShiYingYeShiJian)
								&& !"".equals(jieShuYingYeShiJian)) {
							tv_yingYeTime.setText(kaiShiYingYeShiJian
									+ ":00-" + jieShuYingYeShiJian + ":00");
						}
						// 地址
						keTangDiZhi = json.optString("keTangDiZhi");
						tv_keTangDiZhi.setText(keTangDiZhi);

						// 综合评价书
						zongPingJiaShu = json.optString("zongPingJiaShu");
						tv_pingJiaZongShu.setText("(" + zongPingJiaShu + "条评价)");
						// 评价平均分
						pingJiaFenShu = json.optString("pingJiaFenShu");
						tv_pingJiaFenShu.setText(pingJiaFenShu);
						rb_pingJiaFenShu.setRating(StringLinUtils
								.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));
						tv_zongFeng.setText(pingJiaFenShu + "分");

						// 收课最低加个
						jiaGe = json.optString("jiaGe");
						// The price gets only a currency prefix here, so jiaGe "50" shows as
						// "￥50".
						tv_shouKeZuiDiJiaGe.setText("￥" + jiaGe);

						// 课堂相册
						String keTangXiangCeList = json
								.optString("keTangXiangCeList");

						// 创建者评价
						String pingLunList = json.optString("pingLunList");

						// 存老师相册用的
						listLaoShiXiangCe = new ArrayList<String>();
						// 存老师相册用的
						images = new ArrayList<Image>();
						// The album and review lists arrive as JSON text and are parsed here. If
						// the album key is absent, optString gives "", the JSONArray constructor
						// throws, and the catch only closes the dialog, leaving the gallery and
						// review unfilled.
						try {

							JSONArray arrXiangCe = new JSONArray(
									keTangXiangCeList);
							if (arrXiangCe.length()>0) {
									
								for (int i = 0; i < arrXiangCe.length(); i++) {
								JSONObject jsonXc = arrXiangCe
										.optJSONObject(i);
								String tuPianId = jsonXc.optString("tuPianId");
								String tuPianUrl = jsonXc.optString("tuPianUrl");
								images.add(new Image(tuPianId, tuPianUrl));
								listLaoShiXiangCe.add(tuPianUrl);
								}
							} 
							// Runs for an empty album as well, so the adapter receives an empty
							// list and the gallery is reset.
							adapter.setList(listLaoShiXiangCe);
							id_horizontalScrollView.setAdapter(adapter);
							JSONArray jsonArray2 = new JSONArray(pingLunList);
							// Only the first review is shown. optJSONObject(0) returns null for an
							// empty array, which skips the whole review block and leaves those
							// views unchanged.
							JSONObject jsonPingLun = jsonArray2.optJSONObject(0);
							if (jsonPingLun != null) {
								// 创建者昵称
								String pingJiaRenXingMing = jsonPingLun
										.optString("pingJiaRenXingMing");
								tv_pingJiaRenNiCheng.setText(pingJiaRenXingMing);

								// 创建者头像
								String pingJiaRenTouXingUrl = jsonPingLun
										.optString("pingJiaRenTouXiangUrl");
								ImageLoader.getInstance().displayImage(
										pingJiaRenTouXingUrl,
										iv_pingJiaRenTouXiangUrl);

								// 创建时间
								String chuangJianShiJian = jsonPingLun
										.optString("chuangJianShiJian");
								tv_KeTangInfo.setText(chuangJianShiJian);

								// 评价
								String miaoShuXiangFuPingJia = jsonPingLun
										.optString("miaoShuXiangFuPingJia");
								String fuWuTaiDuPingJia = jsonPingLun
										.optString("fuWuTaiDuPingJia");
								String xiangYingSuDuPingJia = jsonPingLun
										.optString("xiangYingSuDuPingJia");
								SysooLin.i(fuWuTaiDuPingJia + " "
										+ miaoShuXiangFuPingJia + " "
										+ xiangYingSuDuPingJia);
								// 描述相符评价

								if (miaoShuXiangFuPingJia != null) {
									tv_miaoShuXiangFuPingJia
											.setText(miaoShuXiangFuPingJia);
								} else {
									tv_miaoShuXiangFuPingJia.setText("0");
								}

								// 教学态度评价
								if (fuWuTaiDuPingJia != null) {
									tv_jiaoXueTaiDuPingJia
											.setText(fuWuTaiDuPingJia);
								} else {
									tv_jiaoXueTaiDuPingJia.setText("0");
								}

								// 响应速度评价
								if (xiangYingSuDuPingJia != null) {
									tv_xiangYingSuDuPingJia
											.setText(xiangYingSuDuPingJia);
								} else {
									tv_xiangYingSuDuPingJia.setText("0");
								}

								// 评论内容
								String neiRong = jsonPingLun
										.optString("neiRong");
								tv_neiRong.setText(neiRong);

								// 总课时数
								String zongKeShiShu = jsonPingLun
										.optString("zongKeShiShu");
								tv_chuangJianShiJian.setText(zongKeShiShu
										+ "小时");

								// 课堂名称
								String keTangMing = jsonPingLun
										.optString("keTangMing");
								tv_keTangMing.setText(keTangMing);
							}

							// The progress dialog is also dismissed in the catch and in onFail, so
							// parse errors and failed requests close it too.
							dismissProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							dismissProgressDialog();
						}

					}

					@Override
					public void onFail() {
						dismissProgressDialog();
					}
				});
	}

	// 获取课堂图片
	private void getTuPianData() {
		// Reloads only the album from the same endpoint and is used after a photo is deleted.
		// Unlike startDetailData, a null keTangId falls back to the user's id, and no parameters
		// are sent when there is no user id.
		RequestParams params = new RequestParams();
		if (MyApp.getInstance().getLoginUser().getYongHuId() != null) {
			if (keTangId != null) {
				params.put("keTangId", keTangId);
			} else {
				params.put("keTangId", MyApp.getInstance().getLoginUser()
						.getYongHuId());
			}
			params.put("yongHuId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
		}
		CommLinUtils.startHttpList(KeTangChangDiZhuYeActivity.this,
				"http://203.0.113.10:8080/onehour_gateway/huoQuKeTangZhuYe",
				params, new CommLinUtils.HttpListCallBackItem() {
					@Override
					public void onOk(JSONObject json) {
						// 课堂相册
						String keTangXiangCeList = json
								.optString("keTangXiangCeList");
						// 存老师相册用的
						listLaoShiXiangCe = new ArrayList<String>();
						images = new ArrayList<Image>();
						try {
							JSONArray arrXiangCe = new JSONArray(
									keTangXiangCeList);
							if (arrXiangCe.length() > 0) {
								for (int i = 0; i < arrXiangCe.length(); i++) {
									JSONObject jsonXc = arrXiangCe
											.optJSONObject(i);
									String tuPianId = jsonXc
											.optString("tuPianId");
									String tuPianUrl = jsonXc
											.optString("tuPianUrl");
									images.add(new Image(tuPianId, tuPianUrl));
									listLaoShiXiangCe.add(tuPianUrl);

								}
							}
							// Replaces the adapter's list and reattaches it, so the gallery shows
							// the album as the server now returns it. On a parse error or onFail
							// the old gallery stays.
							adapter.setList(listLaoShiXiangCe);
							id_horizontalScrollView.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail() {

					}
				});
	}

	@Override
	public void onClick(LinearLayout mContainer, View view, int position) {
		// Clears the selected state of the second child (index 1) of every gallery item, then sets
		// it on the tapped item, so at most one item is marked. For example, tapping position 2 of
		// four items unselects items 0 to 3 and selects item 2. getChildAt returns null for an
		// item with fewer than two children, and the null checks skip those.
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			if (((ImageView) ((LinearLayout) mContainer.getChildAt(i))
					.getChildAt(1)) != null) {
				((ImageView) ((LinearLayout) mContainer.getChildAt(i))
						.getChildAt(1)).setSelected(false);
			}
		}

		if (((ImageView) ((LinearLayout) view).getChildAt(1)) != null) {
			((ImageView) ((LinearLayout) view).getChildAt(1)).setSelected(true);
		}
	}

	/**
	 * 课堂相册
	 */
	class GalleryAdapter extends ListItemAdapter<String> {

		public GalleryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ImageView iv;
			// A row is inflated and wired only when no view is recycled. Its ImageView is stored
			// as the tag so reused rows skip findViewById and keep the long-click listener.
			if (v == null) {
				v = View.inflate(context, R.layout.item_ketang_photo, null);
				iv = (ImageView) v.findViewById(R.id.imageView2);
				// 长按删除相册图片
				iv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View iv) {
						// Confirming posts the tuPianId taken from images at the position this
						// getView call received; cancelling only closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								KeTangChangDiZhuYeActivity.this)
								.setMessage("是否删除课堂相册图片？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String imageId = images
														.get(position).imageId;
												RequestParams params = new RequestParams();
												// Without an id, the delete request is still posted,
												// just without a tuPianId parameter.
												if (imageId != null) {
													params.put("tuPianId",
															imageId);
												}
												MyApp.getInstance().asyncHttpClient
														.post("http://203.0.113.10:8080/onehour_gateway/shanChuKeTangXiangCeTuPian",
																params, new AsyncHttpResponseHandler() {
																	@Override
																	public void onSuccess(
																			int statusCode,
																			Header[] headers,
																			byte[] responseBody) {
																		String result = new String(
																				responseBody);
																		try {
																			JSONObject jsonObject = new JSONObject(
																					result);
																			String code = jsonObject
																					.optString("code");
																			// Only code "1" counts as success: a toast is shown
																			// and getTuPianData refetches the album. Any other
																			// code, or a failed request, leaves the gallery as
																			// it is.
																			if (code.equals("1")) {

																				ToolLinlUtils
																						.showToast(
																								base,
																								"删除课堂图片成功");
																				getTuPianData();
																			}
																			String message = jsonObject
																					.optString("message");
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}

																	@Override
																	public void onFailure(
																			int i,
																			Header[] headers,
																			byte[] bytes,
																			Throwable throwable) {

																	}
																});
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
						dialog = builder.show();
						// Returning false leaves the long press unconsumed, so the view's other
						// long-click handling still runs after the dialog opens.
						return false;
					}

				});
				v.setTag(iv);
			} else {
				iv = (ImageView) v.getTag();
			}
			// Images are drawn only when the adapter's list is non-empty, using ImageTools' loader
			// and its default display options.
			if (myList.size() > 0) {
				ImageTools.getImageLoader().displayImage(myList.get(position),
						iv, ImageTools.getDefaultOptions());
			}
			return v;
		}

	}

	/**
	 * Chooses where the next picked picture is uploaded: true sends it as the avatar, false as the
	 * cover. It starts false, and the cover popup never sets it.
	 */
	private boolean updateKeTangPhoto;

	/**
	 * Shared by the avatar picker in onClick and the cover picker in initmPopupWindowViewAdd. The
	 * picked Uri is turned into a File, shown at once in the matching view, then uploaded.
	 */
	private GetPictureFragment.OnGetPictureListener mOnGetPictureListener = new GetPictureFragment.OnGetPictureListener() {

		@Override
		public void onComplete(Uri result) {

			fileImage = new File(BitmapLinUtils.getPathUri(instance, result));
			// 上传头像或背景图到后台
			if (updateKeTangPhoto) {
				civ_icon.setImageURI(result);
				upLoadUserPhoto(fileImage);
			} else {
				bgImageView.setImageURI(result);
				upLoadKeTangBeiJingPhoto(fileImage);
			}
		}

		@Override
		public void onCancel() {
			// Clearing the flag on cancel means a later cover pick is not sent as an avatar.
			updateKeTangPhoto = false;
		}
	};

	public void upLoadKeTangBeiJingPhoto(File file) {
		RequestParams params = new RequestParams();
		// A null keTangId falls back to the logged-in user's id.
		if (keTangId != null) {
			params.put("keTangId", keTangId);
		} else {
			params.put("keTangId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
		}
		// If the file cannot be opened, the exception is only printed and the request still goes
		// out without a tuPian part.
		try {
			params.put("tuPian", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/shangChuanKeTangBeiJingTu", params,
				new CommLinUtils.HttpListCallBack() {
					// Each returned entry's beiJingTu is displayed and saved; with several
					// entries, the last one is what stays shown and stored.
					@Override
					public void onOk(JSONArray arr) {

						// 遍历
						for (int i = 0; i < arr.length(); i++) {
							String keTangBeiJingTu = arr.optJSONObject(i)
									.optString("beiJingTu");
							SysooLin.i("url:" + keTangBeiJingTu);
							ImageLoader.getInstance().displayImage(
									keTangBeiJingTu, bgImageView);

							// 使用SharePreferences 存，到时候刷新界面的时候可以拿出来再显示上
							sp = getSharedPreferences(
									"keTangBeiJing",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor ed = sp.edit();
							// Saved under the keTangBeiJing file and keTangBeiJingTu key, the same
							// ones onResume and initData read into bgUrl. commit writes
							// synchronously.
							ed.putString("keTangBeiJingTu", keTangBeiJingTu);
							ed.commit();
						}
					}

					@Override
					public void onFail() {
					}
				});
	}

	public void upLoadUserPhoto(File file) {
		RequestParams params = new RequestParams();
		// Unlike the cover upload, keTangId is put here without a fallback to the user id.
		params.put("keTangId", keTangId);
		try {
			params.put("touXiang", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/shangChuanKeTangTouXiang",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// On code "1" the flag is cleared, the server's message is toasted and
							// the whole page reloads to show the stored avatar. Other codes leave
							// the local preview in civ_icon.
							if (code.equals("1")) {
								updateKeTangPhoto = false;
								ToolLinlUtils.showToast(base, message);
								startDetailData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] bytes, Throwable throwable) {

					}
				});
	}

	/**
	 * Created each time the cover popup opens and set back to null when a touch release dismisses
	 * it.
	 */
	private PopupWindow popupwindowadd;

	/**
	 * 更换封面的弹窗
	 */

	public void initmPopupWindowViewAdd() {
		// 获取自定义布局文件的视图
		View customView = View.inflate(this, R.layout.popup_changebg, null);
		// 点击其他地方消失
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch release that reaches the popup's root view dismisses the popup and
				// clears the field; returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (popupwindowadd != null && popupwindowadd.isShowing()) {
						popupwindowadd.dismiss();
						popupwindowadd = null;
					}
				}
				return false;
			}
		});
		// 创建PopupWindow实例
		popupwindowadd = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View v = customView.findViewById(R.id.v);
		TextView tv_cancel = (TextView) customView
				.findViewById(R.id.tv_cancel);
		TextView tv_changFengMian = (TextView) customView
				.findViewById(R.id.tv_change_fengmian);
		// Anchored through a view from the popup's own layout and centred horizontally.
		popupwindowadd.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);

		tv_changFengMian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same camera-or-gallery chooser as the avatar but leaves
				// updateKeTangPhoto untouched, so with the flag false the result goes to
				// upLoadKeTangBeiJingPhoto. The cover popup is then closed.
				PopupWindowLin popupWindowLin = new PopupWindowLin(KeTangChangDiZhuYeActivity.this, new PopupWindowLin.OnSelectItem() {
					@Override
					public void onIndex(int index) {
						if (index == 0) {
							GetPictureFragment.newInstance(2, false, false, mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
						} else {
							GetPictureFragment.newInstance(2, true, false, mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
						}
					}
				});
				popupWindowLin.showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);

				if (popupwindowadd != null) {
					popupwindowadd.dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindowadd != null) {
					popupwindowadd.dismiss();
				}
			}
		});
	}

	/**
	 * Pairs a server image id with its URL. images holds these in gallery order, so a gallery
	 * position can be mapped back to a tuPianId for deletion.
	 */
	class Image {
		String imageId;
		String imageUrl;

		public Image(String id, String url) {
			imageId = id;
			imageUrl = url;
		}
	}
}
