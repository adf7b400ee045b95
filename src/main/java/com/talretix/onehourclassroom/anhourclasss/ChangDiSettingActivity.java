/*
 * Shows a classroom venue's home page: each resume fetches the venue's details from the gateway,
 * fills the header, figures, photo strip and first review, and caches the fetched values in
 * SharedPreferences. Intent extras read in initView decide whether the viewer is the owner, who
 * gets avatar editing and management buttons, or a visitor, who gets call and chat buttons. Avatar
 * and cover changes share one picture listener that routes the picked image by the updateUserPhoto
 * flag and uploads the file; a successful avatar upload reloads the page. The click handlers read
 * fields that only the details response fills, so share, call and chat carry real values only
 * after that response has arrived.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import zom.easemob.chatuidemo.activity.ChatActivity;
import zom.easemob.chatuidemo.utils.CommonUtils;

/**
 * 一小时课堂主页
 *
 */
public class ChangDiSettingActivity extends BaseActivity {


	private MyHorizontalScrollView id_horizontalScrollView;
	private ImageView iv_addImg;
	private TextView tv_jiaoShiShuLiang;
	private TextView tv_zongFeng;
	private RatingBar rb_pingJiaFenShu;
	private TextView tv_mianJi;
	private TextView tv_xueWeiShu;
	private TextView tv_yingYeTime;
	private TextView tv_miaoShuXiangFuPingJia;
	private TextView tv_jiaoXueTaiDuPingJia;
	private TextView tv_xiangYingSuDuPingJia;
	private CircleImageView iv_pingJiaRenTouXiangUrl;
	private TextView tv_pingJiaRenNiCheng;
	private TextView tv_KeTangInfo;
	private TextView tv_neiRong;
	private TextView tv_keTangMing;
	private TextView tv_chuangJianShiJian;
	private TextView tv_pingJiaZongShu;
	private SharedPreferences sp;
	private ImageView iv_infoSetting;
	private ImageView iv_pingJiaManagement;

	
	private CircleImageView civ_icon;
	private ImageView bgImageView;
	/**
	 * Same object as this; anonymous listeners such as PopupWindowLin and the picture callback use
	 * it to reach the activity.
	 */
	private ChangDiSettingActivity instance;
	private TextView tv_keTangDiZhi;
	private GalleryAdapter adapter = null;
	/**
	 * Avatar URL from the last details response; the chat button passes it when online and the
	 * cached copy when offline.
	 */
	private String touXiangUrl = null;
	private String beiJingTu = null;
	/**
	 * Phone number from the last details response; it stays null until the first response has
	 * arrived, and the dial button reads it.
	 */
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
	private TextView tv_changDiMing;
	private TextView tv_shouKeZuiDiJiaGe;
	private List<String> listLaoShiXiangCe = null;
	private String jingDu = null;
	private String weiDu = null;
	/**
	 * Comes from the intent and is sent with the details request and both uploads, and passed to
	 * the review and photo screens.
	 */
	private String keTangId;
	private TextView tv_pingJiaFenShu;
	/**
	 * Current cover popup; the popup's touch listener sets it back to null when it dismisses the
	 * popup.
	 */
	private PopupWindow popupwindowadd;
	private ImageView ivPhone;
	private ImageView ivSendMsg;
	private String keTangName;
	private boolean isMySelfHome;
	/**
	 * True from the moment the avatar picker is opened until the upload ends or the pick is
	 * cancelled. While it is true, onResume skips the reload and a picked image counts as an
	 * avatar rather than a cover.
	 */
	private boolean updateUserPhoto;
	private File fileImage = null;
	private String yonghuId;
	private boolean isHidePhoneAndMessage;
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chang_di_setting);
		showBaseUpBar(false);

		instance=this;
		
		// Writes the launcher icon to ImageTools.logoPath only when no file exists there, so later
		// launches skip the decode.
		File file=new File(ImageTools.logoPath);
		if(!file.exists()){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			BitmapLinUtils.saveBitmapToFile(bitmap, ImageTools.logoPath);
		}
		
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the avatar picker also runs onResume; the flag keeps a reload from
		// replacing the freshly picked preview while its upload is under way.
		if(!updateUserPhoto){
			showProgressDialog();
			startDetailData();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-ifs; each branch tests a different id, so
		// at most one action runs per click.
		if(v.getId()==R.id.iv_back){
			finish();
		}
		if(v.getId()==R.id.iv_shared){//分享
			// Shares the displayed venue name, which is empty until the details response has
			// filled it.
			SharedUtils.showShare(this,tv_changDiMing.getText().toString().trim());
		}
		if(v.getId()==R.id.tv_gengDuoPingJia){//更多评价
			// This button and the management button open the same review screen with the same two
			// extras.
			Intent intent=new Intent(base,MyEvaluateActivity.class);
			intent.putExtra("keTangId", keTangId);
			intent.putExtra("isMySelfHome", isMySelfHome);
			startActivity(intent);
		}
		if(v.getId()==R.id.iv_bg3){//更改环堂照片
			// keTangName comes from the intent; without it the cover popup is not offered.
			if(keTangName!=null){
				initmPopupWindowViewAdd();//更换封面
			}
		}
		if(v.getId()==R.id.tv_baseinfo_setting){//基本信息设置
			// Starts the data screen with no extras.
			startActivity(new Intent(base,
					ChangDiDataActivity.class));
		}
		if(v.getId()==R.id.tv_add_img){//添加照片
			Intent intent = new Intent(base,
					AddPhotoActivity.class);
			intent.putExtra("keTangId", keTangId);
			startActivity(intent);
		}
		if(v.getId()==R.id.tv_pinglun_management){//评价管理
			Intent intent=new Intent(base,MyEvaluateActivity.class);
			intent.putExtra("keTangId",keTangId);
			intent.putExtra("isMySelfHome", isMySelfHome);
			startActivity(intent);
		}
		if(v.getId()==R.id.iv_callPhone){
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+dianHua));
			startActivity(intent);
		}
		if(v.getId()==R.id.iv_sendMsg){
			Intent intent=new Intent(base, ChatActivity.class);
			intent.putExtra("TeacherName",tv_changDiMing.getText().toString().trim());
			intent.putExtra("chatType", 1);
			intent.putExtra("userId", yonghuId);
			String teacherUrl = null;
			// When offline, the avatar URL comes from the copy that startDetailData cached under
			// "YuLanKeTangZhuYe"; it is an empty string if nothing was cached yet.
			if(!CommonUtils.isNetWorkConnected(this)){
			   sp=getSharedPreferences("YuLanKeTangZhuYe", MODE_PRIVATE);
			   teacherUrl=sp.getString("touXiangUrl", "");
			}else{
			   teacherUrl=touXiangUrl;	
			}
			intent.putExtra("TeacherUrl", teacherUrl);
			startActivity(intent);
		}
		if(v.getId()==R.id.civ_icon){//头像修改
			// Set before the chooser appears, so onComplete treats the result as an avatar and the
			// onResume that follows the picker skips the reload.
			updateUserPhoto = true;
			new PopupWindowLin(instance, new PopupWindowLin.OnSelectItem() {
				@Override
				public void onIndex(int index) {
					// Index 0 opens the picker tagged "camera" with false as its second argument;
					// any other index uses the tag "picture" and true. The third argument is false
					// here and true in the cover picker.
					if (index == 0) {
						GetPictureFragment.newInstance(2, false,false, mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
					} else {
						GetPictureFragment.newInstance(2, true, false,mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
					}
				}
			}).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
		}
	}


	@Override
	protected void initView() {

		// A missing boolean extra defaults to false, which gives the visitor layout with the phone
		// and chat buttons visible.
		Intent intent = getIntent();
		keTangId = intent.getStringExtra("keTangId");
		keTangName = intent.getStringExtra("keTangName");
		yonghuId = intent.getStringExtra("yonghuId");
		isMySelfHome = intent.getBooleanExtra("isMySelfHome", false);
		// Callers must send this exact key string, or the buttons stay visible.
		isHidePhoneAndMessage = intent.getBooleanExtra("isHidePhoeAndMeeage", false);
		
		iv_infoSetting = (ImageView) findViewById(R.id.tv_baseinfo_setting);
		iv_infoSetting.setOnClickListener(this);
		
		iv_addImg = (ImageView) findViewById(R.id.tv_add_img);
		iv_addImg.setOnClickListener(this);
		
		iv_pingJiaManagement = (ImageView) findViewById(R.id.tv_pinglun_management);
		iv_pingJiaManagement.setOnClickListener(this);
		
		
		civ_icon = (CircleImageView) findViewById(R.id.civ_icon);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_shared).setOnClickListener(this);
		bgImageView = (ImageView) findViewById(R.id.iv_bg3);
		ivPhone = (ImageView) findViewById(R.id.iv_callPhone);
		ivSendMsg = (ImageView) findViewById(R.id.iv_sendMsg);
		rb_pingJiaFenShu = (RatingBar) findViewById(R.id.rb_pingJiaFenShu);
		ivPhone.setOnClickListener(this);
		ivSendMsg.setOnClickListener(this);
		bgImageView.setOnClickListener(this);
		// Only the owner's layout registers the avatar click, so civ_icon does nothing for
		// visitors.
		if (isMySelfHome) {//自己的主页
			ivPhone.setVisibility(View.GONE);
			ivSendMsg.setVisibility(View.GONE);
			civ_icon.setOnClickListener(this);
		}else{  //看别人的
			iv_infoSetting.setVisibility(View.GONE);
			iv_addImg.setVisibility(View.GONE);
			iv_pingJiaManagement.setVisibility(View.GONE);
		}
		// Display only: the user cannot change the rating by touch.
		rb_pingJiaFenShu.setIsIndicator(true);
		tv_changDiMing = (TextView) findViewById(R.id.tv_changDiMing);
		tv_pingJiaFenShu = (TextView) findViewById(R.id.tv_pingJiaFenShu);
		tv_shouKeZuiDiJiaGe = (TextView) findViewById(R.id.tv_shouKeZuiDiJiaGe);
		tv_keTangDiZhi = (TextView) findViewById(R.id.tv_keTangDiZhi);
		tv_jiaoShiShuLiang = (TextView) findViewById(R.id.tv_jiaoShiShuLiang);
		tv_mianJi = (TextView) findViewById(R.id.tv_mianJi);
		tv_xueWeiShu = (TextView) findViewById(R.id.tv_xueWeiShu);
		tv_yingYeTime = (TextView) findViewById(R.id.tv_yingYeTime);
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
		id_horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		// The adapter starts empty; the details response fills it and attaches it to the scroll
		// view.
		adapter = new GalleryAdapter(base);
		tv_zongFeng = (TextView) findViewById(R.id.tv_zongFen);
		tv_pingJiaZongShu = (TextView) findViewById(R.id.tv_zongPingJiaShu);
		
		// Applied after the owner/visitor split. INVISIBLE keeps the buttons' space in the layout,
		// unlike the GONE used above.
		if(isHidePhoneAndMessage){
			ivPhone.setVisibility(View.INVISIBLE);
			ivSendMsg.setVisibility(View.INVISIBLE);
		}
		//网络断开提示
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(this, "网络已断开，请检查网络状态", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * Sends keTangId and the user id only when both are non-null; otherwise the request goes out
	 * with no parameters. Nothing is sent when no user is logged in.
	 */
	private void startDetailData() {
		RequestParams params = new RequestParams();
		if (MyApp.getInstance().getLoginUser() != null) {
			if (MyApp.getInstance().getLoginUser().getYongHuId() != null&&keTangId!=null) {
				params.put("keTangId", keTangId);
				params.put("yongHuId",
						MyApp.getInstance().getLoginUser().getYongHuId());
			}
			CommLinUtils.startHttpList(this,
					"http://203.0.113.10:8080/onehour_gateway/huoQuKeTangZhuYe", params,
					new CommLinUtils.HttpListCallBackItem() {

						@Override
						public void onOk(JSONObject json) {
							SysooLin.i("jsonString: "+json.toString());
							touXiangUrl = json.optString("touXiangUrl");
							//头像
							if(touXiangUrl!=null){
								ImageLoader.getInstance().displayImage(touXiangUrl, civ_icon, ImageTools.getCircleOptionsDefault());
							}
							//背景图
							beiJingTu =json.optString("beiJingTuUrl");
							if(beiJingTu!=null){
								ImageLoader.getInstance().displayImage(beiJingTu, bgImageView);
							}else{
								bgImageView.setImageResource(R.drawable.my_data_bg);//设置成默认的
							}
							
							changDiMing=json.optString("changDiMing");//环堂名称 
							if(changDiMing!=null){
								tv_changDiMing.setText(changDiMing);
							}else{
								tv_changDiMing.setText("");
							}
							
							dianHua=json.optString("dianHua");//电话
							
							jiaoShiShuLiang = json.optString("jiaoShiShuLiang");//教室数量
							if(jiaoShiShuLiang!=null){
								tv_jiaoShiShuLiang.setText(jiaoShiShuLiang+"间");
							}else{
								tv_jiaoShiShuLiang.setText("0间");
							}
							
							mianJi = json.optString("mianJi");//每间面积
							if(mianJi!=null){
								tv_mianJi.setText(mianJi+"m²/间");
							}else{
								tv_mianJi.setText("");
							}
							
							xueWeiShu = json.optString("xueWeiShu");//可容纳学生数量
							if(xueWeiShu!=null){
								tv_xueWeiShu.setText(xueWeiShu);
							}else{
								tv_xueWeiShu.setText("");
							}
							
							kaiShiYingYeShiJian = json.optString("kaiShiYingYeShiJian");//开始营业时间
							
							jieShuYingYeShiJian = json.optString("jieShuYingYeShiJian");//结束营业时间
							
							// The two values are joined as whole hours: "9" and "18" give
							// "9:00-18:00". If either one is empty, neither branch runs and the
							// view keeps its previous text.
							if(kaiShiYingYeShiJian!=null&&jieShuYingYeShiJian!=null){
								if(!kaiShiYingYeShiJian.equals("")&&!jieShuYingYeShiJian.equals("")){
									tv_yingYeTime.setText(kaiShiYingYeShiJian+":00-"+jieShuYingYeShiJian+":00");
								}
							}else {
								tv_yingYeTime.setText("");
							}
							
							keTangDiZhi =json.optString("keTangDiZhi");
							if(keTangDiZhi!=null){
								tv_keTangDiZhi.setText(keTangDiZhi);
							}else{
								tv_keTangDiZhi.setText("");
							}
							
							zongPingJiaShu=json.optString("zongPingJiaShu");
							if(zongPingJiaShu!=null){
								tv_pingJiaZongShu.setText("("+zongPingJiaShu+"条评价)");
							}else{
								tv_pingJiaZongShu.setText("(0条评价)");
							}
							
							pingJiaFenShu = json.optString("pingJiaFenShu");
							if (pingJiaFenShu != null) {
								tv_pingJiaFenShu.setText(pingJiaFenShu);
								tv_pingJiaFenShu.setVisibility(View.VISIBLE);
								// The rating bar is updated only for a non-empty score, which the
								// StringLinUtils helper turns into the float the bar needs.
								if(!pingJiaFenShu.equals("")){
								   rb_pingJiaFenShu.setRating(StringLinUtils.fenShuBaoLiuYiWeiXiaoShu(pingJiaFenShu));
							    }
								tv_zongFeng.setText(pingJiaFenShu+"分");
							} else {
								tv_pingJiaFenShu.setText("");
								tv_pingJiaFenShu.setVisibility(View.GONE);
								tv_zongFeng.setText("0分");
							}
							
							jiaGe = json.optString("jiaGe");
							if(jiaGe!=null){
								tv_shouKeZuiDiJiaGe.setText("￥"+jiaGe+"/小时");
							}else{
								tv_shouKeZuiDiJiaGe.setText("￥0/小时");
							}
							
							//保存一下,因为网络不好时读取
							SharedPreferences ketangzhuye=getSharedPreferences("YuLanKeTangZhuYe",MODE_PRIVATE);
							SharedPreferences.Editor editor=ketangzhuye.edit();
							editor.putString("touXiangUrl", touXiangUrl);
							editor.putString("beiJingTu", beiJingTu);
							editor.putString("changDiMing", changDiMing);
							editor.putString("jiaoShiShuLiang", jiaoShiShuLiang);
							editor.putString("mianJi", mianJi);
							editor.putString("xueWeiShu", xueWeiShu);
							editor.putString("kaiShiYingYeShiJian", kaiShiYingYeShiJian);
							editor.putString("jieShuYingYeShiJian", jieShuYingYeShiJian);
							editor.putString("keTangDiZhi",keTangDiZhi);
							editor.putString("zongPingJiaShu", zongPingJiaShu);
							editor.putString("pingJiaFenShu", pingJiaFenShu);
							editor.putString("jiaGe",jiaGe);
							editor.commit();
							
							
						
							//-------------------------
							String keTangXiangCeList = json
									.optString("keTangXiangCeList");
							String pingLunList = json
									.optString("pingLunList");
							// A new list for each response, so repeated reloads do not append
							// duplicate photos.
							listLaoShiXiangCe = new ArrayList<String>();
							try {
								// The album and the reviews arrive as string fields that are
								// parsed separately. If either fails to parse, the catch skips the
								// rest of this block, including the review cache.
								JSONArray arrXiangCe = new JSONArray(keTangXiangCeList);
								
								for (int i = 0; i < arrXiangCe.length(); i++) {
									JSONObject jsonXc = arrXiangCe.optJSONObject(i);
									listLaoShiXiangCe
											.add(jsonXc
													.optString("tuPianUrl"));
								}
								adapter.setList(listLaoShiXiangCe);
								id_horizontalScrollView.setAdapter(adapter);
								
								JSONArray arrayList = new JSONArray(pingLunList);
								// Only the first review is shown. optJSONObject(0) returns null
								// for an empty list, which skips the review views and their cache.
								JSONObject jsonPingLun = arrayList.optJSONObject(0);
								if(jsonPingLun!=null){
									String pingJiaRenXingMing = jsonPingLun.optString("pingJiaRenXingMing");
									if(pingJiaRenXingMing!=null){
									   tv_pingJiaRenNiCheng.setText(pingJiaRenXingMing);
								    }else{
								       tv_pingJiaRenNiCheng.setText("");
								    }
									String pingJiaRenTouXingUrl = jsonPingLun.optString("pingJiaRenTouXingUrl");
									if(pingJiaRenTouXingUrl!=null){
										ImageLoader.getInstance().displayImage(pingJiaRenTouXingUrl, iv_pingJiaRenTouXiangUrl);
									}
									// The review's creation time goes into tv_KeTangInfo.
									String chuangJianShiJian = jsonPingLun.optString("chuangJianShiJian");//评价的时间
									if(chuangJianShiJian!=null){
										tv_KeTangInfo.setText(chuangJianShiJian);
									}
									String miaoShuXiangFuPingJia = jsonPingLun.optString("miaoShuXiangFuPingJia");
									String fuWuTaiDuPingJia = jsonPingLun.optString("fuWuTaiDuPingJia");
									String xiangYingSuDuPingJia = jsonPingLun.optString("xiangYingSuDuPingJia");
									SysooLin.i(fuWuTaiDuPingJia+" "+miaoShuXiangFuPingJia+" "+xiangYingSuDuPingJia);
									if(miaoShuXiangFuPingJia!=null){
										tv_miaoShuXiangFuPingJia.setText(miaoShuXiangFuPingJia);
									}else{
										tv_miaoShuXiangFuPingJia.setText("0");
									}
									if(fuWuTaiDuPingJia!=null){
										tv_jiaoXueTaiDuPingJia.setText(fuWuTaiDuPingJia);
									}else{
										tv_jiaoXueTaiDuPingJia.setText("0");
									}
									if(xiangYingSuDuPingJia!=null){
										tv_xiangYingSuDuPingJia.setText(xiangYingSuDuPingJia);
									}else{
										tv_xiangYingSuDuPingJia.setText("0");
									}
									String neiRong = jsonPingLun.optString("neiRong");//评价内容
									if(neiRong!=null){
										tv_neiRong.setText(neiRong);
									}
									// Total hours go into tv_chuangJianShiJian with a 小时 suffix,
									// so "12" shows as "12小时".
									String zongKeShiShu = jsonPingLun.optString("zongKeShiShu");
									if(zongKeShiShu!=null){
										tv_chuangJianShiJian.setText(zongKeShiShu+"小时");
									}
									String keTangMing = jsonPingLun.optString("keTangMing");
									if(keTangMing!=null){
										tv_keTangMing.setText(keTangMing);
									}
									
									//保存一下
									SharedPreferences pingJia = getSharedPreferences("keTangZhuYeYongHuPingJia",MODE_PRIVATE);
									SharedPreferences.Editor edip=pingJia.edit();
									edip.putString("pingJiaRenXingMing", pingJiaRenXingMing);
									edip.putString("pingJiaRenTouXingUrl", pingJiaRenTouXingUrl);
									edip.putString("chuangJianShiJian", chuangJianShiJian);
									edip.putString("miaoShuXiangFuPingJia", miaoShuXiangFuPingJia);
									edip.putString("fuWuTaiDuPingJia", fuWuTaiDuPingJia);
									edip.putString("xiangYingSuDuPingJia",xiangYingSuDuPingJia);
									edip.putString("neiRong", neiRong);
									edip.putString("zongKeShiShu", zongKeShiShu);
									edip.putString("keTangMing", keTangMing);
									edip.commit();		
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}		
							// Placed after the try/catch, so a parse failure still closes the
							// progress dialog.
							dismissProgressDialog();
						}

						@Override
						public void onFail() {
							dismissProgressDialog();
						}
					});
		}
	}

	/**
	 * 获取图片后结果回调.
	 */
	private GetPictureFragment.OnGetPictureListener mOnGetPictureListener =
			new GetPictureFragment.OnGetPictureListener() {
				// Both pickers share this listener, and updateUserPhoto chooses the branch. Each
				// branch shows the local image at once, turns the URI into a file path through
				// BitmapLinUtils and uploads that file.
				@Override
				public void onComplete(Uri uri) {
					if(updateUserPhoto){
						//头像
						civ_icon.setImageURI(uri);
						//获取图片路径
						fileImage = new File(BitmapLinUtils.getPathUri(instance, uri));
						SysooLin.i("FileImage"+fileImage);
						Log.e("file path",fileImage.toString());
						//上传图片
						upLoadUserPhoto(fileImage);
					}
					else{
						//背景图
						bgImageView.setImageURI(uri);
						//获取图片路径
						fileImage = new File(BitmapLinUtils.getPathUri(instance,uri));
						//上传图片
						upLoadUserBeiJingPhoto(fileImage);
					}
					
				}
				@Override
				public void onCancel() {
					// Clearing the flag here lets the next onResume reload the page after a
					// cancelled pick.
					updateUserPhoto = false;
				}
			};
	/*
	 *上传背景图
	 */
	public void upLoadUserBeiJingPhoto(File file) {
		// Uses the logged-in user's id as keTangId when the intent supplied none.
		RequestParams params = new RequestParams();
		if(keTangId!=null){
			params.put("keTangId", keTangId);
		}else{
			params.put("keTangId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
		}
		// If adding the file throws, the exception is only printed and the request still goes out
		// without the picture.
		try {
			params.put("tuPian",file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		CommLinUtils.startHttpList(base,
				"http://203.0.113.10:8080/onehour_gateway/shangChuanKeTangBeiJingTu",
				params, new CommLinUtils.HttpListCallBack() {

					@Override
					public void onOk(JSONArray arr) {
						// Each element's beiJingTu is both shown and cached, so with several
						// elements the last one wins in both places.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jsonObject = arr.optJSONObject(i);
							String keTangBeiJingTu = jsonObject.optString("beiJingTu");
							SysooLin.i("url:"+keTangBeiJingTu);
							if(keTangBeiJingTu!=null){
							   ImageLoader.getInstance().displayImage(keTangBeiJingTu, bgImageView);
							}
							sp=getSharedPreferences("keTangBeiJing", MODE_PRIVATE);
							SharedPreferences.Editor ed=sp.edit();
							ed.putString("keTangBeiJingTu", keTangBeiJingTu);
							ed.commit();
						}
					}

					// Failure leaves the local preview in place and shows no message.
					@Override
					public void onFail() {
					}
				});
	}
	/*
	 * 上传头像
	 */
	public void upLoadUserPhoto(final File file) {
		// Posts through the shared client rather than CommLinUtils, so the handler parses the raw
		// response body itself.
		RequestParams params = new RequestParams();
		params.put("keTangId", keTangId);
		try {
			params.put("touXiang",file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyApp.getInstance().asyncHttpClient.post(
				"http://203.0.113.10:8080/onehour_gateway/shangChuanKeTangTouXiang", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						// 字节数组转换对象
						String responseString = new String(bytes);
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							String code = jsonObject.optString("code");
							String message = jsonObject.optString("message");
							// Only code "1" counts as success: it clears the flag, stores the
							// local file path as the login user's avatar, shows the server message
							// and reloads. Any other code leaves updateUserPhoto set, so later
							// onResume calls skip the reload.
							if (code.equals("1")) {
								updateUserPhoto = false;
								MyApp.getInstance().getLoginUser().setTouXiangUrl(file.toString());
								ToolLinlUtils.showToast(base, message);
								startDetailData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,
							Throwable throwable) {
						updateUserPhoto = false; // the next pick is a cover again, and resuming reloads
					}
				});
	}
	/**
	 * Builds a new cover popup on every call. This path never sets updateUserPhoto, so onComplete
	 * sends its result to the cover upload.
	 */
	public void initmPopupWindowViewAdd() {
		View customView = View.inflate(this, R.layout.popup_changebg, null);
		customView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An ACTION_UP that reaches the root view dismisses the popup and drops the
				// reference; returning false leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (popupwindowadd != null && popupwindowadd.isShowing()) {
						popupwindowadd.dismiss();
						popupwindowadd = null;
					}
				}
				return false;
			}
		});
		// Full screen width, height wrapped to the popup's content.
		popupwindowadd = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View v=customView.findViewById(R.id.v);
		TextView tv_cancel=(TextView) customView.findViewById(R.id.tv_cancel);
		TextView tv_changFengMian=(TextView) customView.findViewById(R.id.tv_change_fengmian);
		
		// Shown horizontally centred with zero offsets, with the popup layout's own view v passed
		// as the anchor argument.
		popupwindowadd.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);

		
		tv_changFengMian.setOnClickListener(new View.OnClickListener() {//更换封面
			
			@Override
			public void onClick(View v) {
				new PopupWindowLin(ChangDiSettingActivity.this,new PopupWindowLin.OnSelectItem() {
						@Override
						public void onIndex(int index) {
							if (index == 0) {								
								GetPictureFragment.newInstance(2, false,true, mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
							} else {
								GetPictureFragment.newInstance(2, true, true,mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
							}
						}
			         }).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
					// The cover popup closes right after the chooser opens, so only the chooser
					// stays on screen.
					popupwindowadd.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {//取消
			
			@Override
			public void onClick(View v) {
				popupwindowadd.dismiss();
			}
		});
	}
	/**
	 * Fills the photo strip with one image per URL. Each row inflated here stores its ImageView as
	 * the view tag, so recycled rows skip findViewById.
	 */
	class GalleryAdapter extends ListItemAdapter<String> {

		public GalleryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ImageView iv;
			if (convertView != null) {
				v = convertView;
				iv = (ImageView) v.getTag();
			} else {
				v = View.inflate(context, R.layout.item_ketang_photo, null);
				iv = (ImageView) v.findViewById(R.id.imageView2);
				v.setTag(iv);
			}
			// Guards the get() call when the list is empty.
			if(myList.size()!=0){
			  ImageTools.getImageLoader().displayImage(myList.get(position), iv,
					ImageTools.getDefaultOptions());
			}
			return v;
		}
	}
}
