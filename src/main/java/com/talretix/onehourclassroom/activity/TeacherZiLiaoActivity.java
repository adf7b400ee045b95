/*
 * Shows one teacher's profile page, fetched from the server by the teacher ID passed in the
 * launching intent. initView binds the views and starts getDataForNet. On a code of "1", that
 * request fills the header views, stores the record in teacherZhuYe and the follow flag in type,
 * builds the tab fragments and shows tab 0, and only then calls isFriend. isFriend sets
 * friend_tag, which decides what the add-friend button does. Tab clicks, follow toggling, sharing
 * and the enlarged-avatar dialog all work on this shared state, so most actions rely on the first
 * load having succeeded.
 */
package com.talretix.onehourclassroom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;
import cn.sharesdk.onekeyshare.SharedUtils;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.fragments.ChengGongZiLiaoFragment;
import com.talretix.onehourclassroom.fragments.KeChengZiLiaoFragment;
import com.talretix.onehourclassroom.fragments.TeacherZiLiaoFragment;
import com.talretix.onehourclassroom.model.LandBean;
import com.talretix.onehourclassroom.model.TeacherZhuYeBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.SmartImageView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.activity.ChatActivity;

/**
 * 教师资料信息界面
 *
 */
public class TeacherZiLiaoActivity extends BaseActivity implements OnClickListener{
	
	private CircleImageView ziliao_touxiang;//老师头像
	private SmartImageView img_beijing;//背景图片
	private TextView ziliao_zhanghao;
	private RelativeLayout rl_title_bar,rl_fanhui;
	private TextView text_jiaoling;
	private TextView text_xueduan_nianji_kemu;
	private TextView text_min_jiage;
	private TextView text_des;
	private TextView text_xingxing;
	private TextView text_teacher;//老师资历
	private RatingBar item_rating;
	private ImageView img_guanzhu;
	private ImageView img_ziliao;
	private ImageView img_kecheng;
	private ImageView img_anli;
	private TextView text_ziliao;
	private TextView text_kecheng;
	private TextView text_anli;
	private int select_color,un_select_color;
	private RelativeLayout rl_all;
	/**
	 * Holds one cached instance per tab (0, 1, 2); it stays null until initFragments runs after a
	 * successful load, so showFragment must not be called before that.
	 */
	private Fragment fragments[]=null;
	/**
	 * -1 means no tab fragment has been attached yet, which tells showFragment there is nothing to
	 * detach.
	 */
	private int currentIndex=-1;
	/**
	 * Null until getDataForNet succeeds; the chat branch in onClick reads it, and friend_tag can
	 * only be "1" after that load has set it.
	 */
	public TeacherZhuYeBean.TeacherZhuYe teacherZhuYe;
	public String laoshiName;
	public String laoshiID;
	private TextView tv_liulang_num,tv_leijikeshi_num,tv_biji_num;
	/**
	 * Follow flag copied from the server record; "1" makes guanZhu pick the second URL, while null
	 * or any other value picks the first, and each successful toggle flips it between "0" and "1".
	 */
	private String type;
	private Button btn_add_friend;//加好友按钮
	/**
	 * Set from the server as "0" or "1" by isFriend, and to "2" locally after addFriend succeeds;
	 * it stays null if isFriend fails, and then button clicks do nothing.
	 */
	private String friend_tag;//好友添加状态标志
	private Intent intent;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_ziliao);
		
	}

	@Override
	protected void initView() {
		showBaseUpBar(false);
		rl_all=(RelativeLayout)findViewById(R.id.rl_all);
		rl_title_bar=(RelativeLayout)findViewById(R.id.rl_title_bar);
		rl_fanhui=(RelativeLayout)findViewById(R.id.rl_fanhui);
		rl_fanhui.setOnClickListener(this);
		findViewById(R.id.btn_add_friend).setOnClickListener(this);
		btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
		tv_liulang_num=(TextView)findViewById(R.id.tv_liulang_num);
		tv_leijikeshi_num=(TextView)findViewById(R.id.tv_leijikeshi_num);
		tv_biji_num=(TextView)findViewById(R.id.tv_biji_num);
		select_color=getResources().getColor(R.color.bg_grean);
		un_select_color=getResources().getColor(R.color.center_gray);
		// May be null if the extra is missing; isFriend returns early on an empty ID, but the
		// other requests still send it as is.
		laoshiID=getIntent().getStringExtra("laoshiID");
		
		findViewById(R.id.ll_ziliao).setOnClickListener(this);
		findViewById(R.id.ll_kecheng).setOnClickListener(this);
		findViewById(R.id.ll_anli).setOnClickListener(this);
	    // The same listener handles every clickable view, and onClick dispatches on the view ID.
	    findViewById(R.id.img_gengduo).setOnClickListener(this);
		
		img_ziliao=(ImageView)findViewById(R.id.img_ziliao);
		img_kecheng=(ImageView)findViewById(R.id.img_kecheng);
		img_anli=(ImageView)findViewById(R.id.img_anli);
		text_ziliao=(TextView)findViewById(R.id.text_ziliao);
		text_kecheng=(TextView)findViewById(R.id.text_kecheng);
		text_anli=(TextView)findViewById(R.id.text_anli);
		
		text_teacher=(TextView)findViewById(R.id.text_teacher);
		ziliao_touxiang=(CircleImageView)findViewById(R.id.ziliao_touxiang);
		img_beijing=(SmartImageView)findViewById(R.id.img_beijing);
		ziliao_zhanghao=(TextView)findViewById(R.id.ziliao_zhanghao);
		text_jiaoling=(TextView)findViewById(R.id.text_jiaoling);
		text_xueduan_nianji_kemu=(TextView)findViewById(R.id.text_xueduan_nianji_kemu);
		text_min_jiage=(TextView)findViewById(R.id.text_min_jiage);
		text_des=(TextView)findViewById(R.id.text_des);
		item_rating=(RatingBar)findViewById(R.id.item_rating);
		text_xingxing=(TextView)findViewById(R.id.text_xingxing);
	
		img_guanzhu=(ImageView)findViewById(R.id.img_guanzhu);
		img_guanzhu.setOnClickListener(this);
	
		ziliao_touxiang.setOnClickListener(this);

		
		// Started only once all views are bound, since the success callback writes into them.
		getDataForNet();
	}

	
	@Override
	protected void initData() {
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_fanhui:  //返回
			finish();
			break;
		case R.id.img_guanzhu: //关注或者取消关注老师
			guanZhu();
			break;
		case R.id.img_gengduo:  //分享功能
			SharedUtils.showShare(base, "");  //分享工具类
			break;
		case R.id.ziliao_touxiang://放大图像

			// Builds a new full-screen dialog on each tap, so nothing is kept between taps.
			final Dialog dialog=new Dialog(base,R.style.Dialog_Fullscreen);
			dialog.setContentView(R.layout.dialog_touxiang);
			ImageView img_fangda=(ImageView)dialog.findViewById(R.id.img_fangda);
			// If teacherZhuYe is still null because the load has not finished, reading touXiangUrl
			// throws here and is caught; the dialog then still opens without the image.
			try {
				ImageLoader.getInstance().displayImage(teacherZhuYe.touXiangUrl,img_fangda,ImageTools.getFadeOptions(
						R.drawable.icon_demo2,
						R.drawable.icon_demo2, R.drawable.icon_demo2));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Tapping anywhere on the dialog's root layout closes it.
			dialog.findViewById(R.id.rela_quanbu).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
			
		case R.id.btn_add_friend:
			// Chooses the action from friend_tag: "0" sends a request, "1" opens chat with the
			// teacher's ID, name and avatar URL, "2" only shows a toast, and any other value does
			// nothing.
			if("0".equals(friend_tag)){
				addFriend();		// 加好友
			}
			else if("1".equals(friend_tag)){  //跳转到聊天界面
				intent=new Intent(base, ChatActivity.class);
				intent.putExtra("userId", laoshiID);
				intent.putExtra("TeacherName", laoshiName);
				intent.putExtra("TeacherUrl",teacherZhuYe.touXiangUrl  );
				startActivity(intent);
			}
			else if("2".equals(friend_tag)){ //等待对方验证
				ToolLinlUtils.showToast(base,"等待对方验证!");
			}
			break;
		case R.id.ll_ziliao://老师介绍界面
			// Each tab switches the fragment first and then recolours the tab icons and labels to
			// match the index.
			showFragment(0);
			changTextImage(0);
			break;
		case R.id.ll_kecheng: //课程信息界面
			showFragment(1);
			changTextImage(1);
			break;
		case R.id.ll_anli: //成功案例
			showFragment(2);
			changTextImage(2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 从个人主页  获取到老师的数据
	 * 
	 */
	private void getDataForNet() {
		// The progress dialog is dismissed in both callbacks; in onOk it is dismissed after the
		// try block, so a parse failure still closes it.
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("laoShiId", laoshiID);        //老师   用户ID
		// Needs a logged-in user; the parent's ID and the stored longitude and latitude go along
		// with the teacher ID.
		params.put("yongHuId",MyApp.getInstance().getLoginUser().getYongHuId());  //家长  用户ID
		params.put("jingDu", MyApp.getInstance().jingDu);					//经度
		params.put("weiDu", MyApp.getInstance().weiDu);						//纬度
		LogUtils.i("huoQuLaoShiZhuYeGeRenXingxi>>>>http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeGeRenXingxi?laoShiId="+laoshiID
				+"&yongHuId="+MyApp.getInstance().getLoginUser().getYongHuId()+"&jingDu="+MyApp.getInstance().jingDu
				+"&weiDu="+MyApp.getInstance().weiDu);
		
		CommLinUtils.startHttp(base,"http://203.0.113.10:8080/onehour_gateway/huoQuLaoShiZhuYeGeRenXingxi",params, new CommLinUtils.HttpCallBackString() {
			
			@Override
			public void onOk(String result) {
				try {
					LogUtils.i("老师主页:"+result);
					TeacherZhuYeBean teacherZhuYeBean=GsonUtils.json2Bean(result, TeacherZhuYeBean.class);
					
					// Only code "1" is treated as success, and the first element of list is taken
					// as the teacher; any other code shows the server message.
					if(teacherZhuYeBean.code.equals("1")){
						
						teacherZhuYe=teacherZhuYeBean.list.get(0);
					
						//头像
						Picasso.with(base)
								.load(teacherZhuYe.touXiangUrl)
								.placeholder(R.drawable.icon_demo2)
								.error(R.drawable.icon_demo2)
								.into(ziliao_touxiang);
						//背景图
						Picasso.with(base)
								.load(teacherZhuYe.beiJingTu)
								.placeholder(R.drawable.icon_demo2)
								.error(R.drawable.icon_demo2)
								.into(img_beijing);
						
						laoshiName=teacherZhuYe.xingMing;

						ziliao_zhanghao.setText(laoshiName);
						// Counts of zero or less, or an empty string, leave the view's existing
						// text unchanged. Anything above 10000 shows as a cap: for example "12345"
						// shows "10000+", and "350" shows as is.
						if(!TextUtils.isEmpty(teacherZhuYe.liuLanLiang)&&Long.parseLong(teacherZhuYe.liuLanLiang)>0){
							if(Integer.parseInt(teacherZhuYe.liuLanLiang)>10000){
								tv_liulang_num.setText("10000+");
							}else{
								tv_liulang_num.setText(teacherZhuYe.liuLanLiang);
							}
						}
						// Parsed as a double, so a fractional value such as "12.5" is compared and
						// shown unchanged, while "10000.5" shows "10000+".
						if(!TextUtils.isEmpty(teacherZhuYe.leiJiShiChang)&&Double.parseDouble(teacherZhuYe.leiJiShiChang)>0){
							if(Double.parseDouble(teacherZhuYe.leiJiShiChang)>10000){
								tv_leijikeshi_num.setText("10000+");
							}else{
								tv_leijikeshi_num.setText(teacherZhuYe.leiJiShiChang);
							}
						}
						if(!TextUtils.isEmpty(teacherZhuYe.keTangBiJiShu)&&Long.parseLong(teacherZhuYe.keTangBiJiShu)>0){
							if(Long.parseLong(teacherZhuYe.keTangBiJiShu)>10000){
								tv_biji_num.setText("10000+");
							}else{
								tv_biji_num.setText(teacherZhuYe.keTangBiJiShu);
							}
						}
						// jiaoLing arrives as a decimal string. The exact value "11.0" gets the
						// fixed text for more than ten years; otherwise the part before the first
						// dot is kept, so "5.0" becomes "5年教龄". An empty value shows "0年教龄".
						if(!TextUtils.isEmpty(teacherZhuYe.jiaoLing)){
							if(teacherZhuYe.jiaoLing.equals("11.0")){
								text_jiaoling.setText("10年以上教龄");
							}else{
							   text_jiaoling.setText(teacherZhuYe.jiaoLing.split("\\.")[0]+"年教龄");
							}
						}else{
							text_jiaoling.setText("0年教龄");
						}
						// The three StringLinUtils helpers turn the server codes into display
						// text, and the joined result goes through FilterUtil before being shown.
						String xueduan = StringLinUtils.XueDuan(teacherZhuYe.shanChangXueDuan);
						String nianji = StringLinUtils.NianJi(teacherZhuYe.shanChangNianJi);
						String xueke = StringLinUtils.XueKe(teacherZhuYe.shanChangXueKe);
 						LogUtils.i("学段年级学科:"+teacherZhuYe.shanChangXueDuan+xueduan+";"+teacherZhuYe.shanChangNianJi+nianji+";"+teacherZhuYe.shanChangXueKe+xueke);
 						
						text_xueduan_nianji_kemu.setText(FilterUtil.filterStr(xueduan+nianji+xueke));
						// The minimum price is shown raw between a yuan sign and a per-hour
						// suffix, so a null value prints as "null".
						text_min_jiage.setText("￥"+teacherZhuYe.shouKeZuiDiJiaGe+"/小时");
						text_des.setText(teacherZhuYe.geRenQianMing);
						if(!TextUtils.isEmpty(teacherZhuYe.pingJiaFenShu)){
							item_rating.setRating(Float.parseFloat(teacherZhuYe.pingJiaFenShu));
						}
						
						// A five-character score is cut to its first three characters, for example
						// "4.500" becomes "4.5"; other lengths are shown unchanged, and null goes
						// to setText as null.
						if(teacherZhuYe.pingJiaFenShu!=null&&teacherZhuYe.pingJiaFenShu.length()==5){

							text_xingxing.setText(teacherZhuYe.pingJiaFenShu.substring(0,3));
						}else{
							text_xingxing.setText(teacherZhuYe.pingJiaFenShu);
						}
						text_teacher.setText(teacherZhuYe.dengJiMingCheng);
						type=teacherZhuYe.guanZhuBiaoZhi;
						if("1".equals(type)){
							img_guanzhu.setImageResource(R.drawable.shoucang);
						}else{
							img_guanzhu.setImageResource(R.drawable.shoucang);
						}
					    // The tab fragments are created, and the content layout made visible, only
					    // after the header is filled; the friend check is sent only on this
					    // success path.
					    initFragments();
					    rl_all.setVisibility(View.VISIBLE);
					    isFriend();
					}else{
						ToolLinlUtils.showToast(base, teacherZhuYeBean.message);
					}
					
						
				} catch (Exception e) {
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
		
		

	}
	/**
	 * 关注或者取消关注老师
	 * 
	 */
	private void guanZhu(){
		// Final so the callback can compare it and learn which action just succeeded.
		final String url;
		if(type==null){
			url="http://203.0.113.10:8080/onehour_gateway/jiaZhangGuanZhuLaoShi";
		}else if(type.equals("1")){
			url="http://203.0.113.10:8080/onehour_gateway/jiaZhangQuXiaoGuanZhuLaoShi";
		}else{
			url="http://203.0.113.10:8080/onehour_gateway/jiaZhangGuanZhuLaoShi";
		}
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("laoShiId", laoshiID);
		CommLinUtils.startHttp(base,url, params, new CommLinUtils.HttpCallBackString() {
			
			@Override
			public void onOk(String result) {

				LogUtils.i("返回取消或者关注:" + result);
				try {
					LandBean landBean = GsonUtils.json2Bean(result, LandBean.class);
					// The local flag and icon change only on code "1", so a failed request leaves
					// the follow state as it was.
					if (landBean.code.equals("1")) {

						// 联网成功
						if(url.equals("http://203.0.113.10:8080/onehour_gateway/jiaZhangQuXiaoGuanZhuLaoShi")){
							// When the URL was the one chosen for type "1", type becomes "0", and
							// otherwise "1", so the next tap sends the opposite request.
							type="0";
							img_guanzhu.setImageResource(R.drawable.shoucang);
						}else{
							type="1";
							img_guanzhu.setImageResource(R.drawable.shoucang);
						}

						ToolLinlUtils.showToast(base, landBean.message);
					}

				} catch (Exception e) {
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
		
	}
	/**
	 * 是否为好友
	 */
	private void isFriend() {
		if(TextUtils.isEmpty(laoshiID)){
			return;
		}

		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		// The teacher's user ID is sent as the other party of the friendship check.
		params.put("qiTaYongHuId", laoshiID);	// 这里的老师用户ID就是该界面的用户ID
		LogUtil.i(">>>URL_PANDUANSHIFOUWEIHAOYOU   http://203.0.113.10:8080/onehour_gateway/panDuanShiFouWeiHaoYou?yongHuId="+MyApp.getInstance().getLoginUser().getYongHuId()+"&qiTaYongHuId="+laoshiID);
		CommLinUtils.startHttp(base,"http://203.0.113.10:8080/onehour_gateway/panDuanShiFouWeiHaoYou", params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("code");	// 1是请求成功
					String message = json.optString("message");
					// Only "0" and "1" change the button; any other flag is stored in friend_tag
					// but leaves the button's visibility and text as set by the layout.
					if("1".equals(code)){
						String haoYouBiaoZhi = json.optString("haoYouBiaoZhi");
						friend_tag = haoYouBiaoZhi;
						if("0".equals(haoYouBiaoZhi)){	// 0是未加好友
							btn_add_friend.setVisibility(View.VISIBLE);
							btn_add_friend.setText("加好友");
						}else if("1".equals(haoYouBiaoZhi)){ // 1是已经是好友了
							btn_add_friend.setVisibility(View.VISIBLE);
							btn_add_friend.setText("发消息");
						}
					}else{
						ToolLinlUtils.showToast(base, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {

			}
		});
	}
	/**
	 * 初始化Fragment
	 */
	private void initFragments() {

		// Only allocates empty slots; each fragment is created lazily by createFragment the first
		// time its tab is shown.
		fragments = new Fragment[3];
		// 默认页面是老师资料
		showFragment(0);
	}
	/**
	 * 显示Fragment方法
	 * 
	 * @param index
	 */
	public void showFragment(int index) {
		// Selecting the tab that is already shown does nothing. The first call goes from -1 to 0,
		// so it skips the detach, creates the fragment and adds it. A later switch from 0 to 1
		// detaches 0 and adds a new 1, and going back to 0 detaches 1 and re-attaches the cached
		// 0.
		if (index != currentIndex) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentIndex != -1) {
				// Detach rather than remove keeps the instance in the fragment manager, so attach
				// can bring it back without creating it again.
				ft.detach(fragments[currentIndex]);
			}
			if (fragments[index] == null) {
				createFragment(index);
				ft.add(R.id.content, fragments[index]);

			} else {
				ft.attach(fragments[index]);
			}
			ft.commit();
			// Updated only after the commit is queued, so the next call detaches the fragment that
			// is now attached.
			currentIndex = index;
		}
	}
	/**
	 * 创建Fragment
	 * 
	 * @param i
	 */
	private void createFragment(int i) {
		// Indexes other than 0, 1 and 2 leave the slot null.
		switch (i) {
		case 0:
			fragments[i] = new TeacherZiLiaoFragment();  //老师资料
			break;
		case 1:
			fragments[i] = new KeChengZiLiaoFragment();	//课程资料
			break;
		case 2:
			fragments[i] = new ChengGongZiLiaoFragment(); //成功案例
			break;
		}
	}
	/**
	 * 添加好友，跟老师建立联系
	 */
	private void addFriend() {
		RequestParams params = new RequestParams();
		params.put("shenQingRenYongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("beiShenQingRenYongHuId", laoshiID);
		LogUtil.i(">>>URL_SHENQINGJIAWEIHAOYOU   http://203.0.113.10:8080/onehour_gateway/shenQingJiaWeiHaoYou?shenQingRenYongHuId="+MyApp.getInstance().getLoginUser().getYongHuId()+"&beiShenQingRenYongHuId="+laoshiID);
		CommLinUtils.startHttp(base,"http://203.0.113.10:8080/onehour_gateway/shenQingJiaWeiHaoYou", params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String code = json.optString("code");	// 1是请求成功
					String message = json.optString("message");
					if("1".equals(code)){
						// Once the request is accepted the button stays visible with the pending
						// text, and friend_tag "2" makes further taps only show the waiting toast.
						btn_add_friend.setText("待验证"); // 请求成功后  显示待验证
						friend_tag = "2";
					}else{
						ToolLinlUtils.showToast(base, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {

			}
		});
	}
	
	/**
	 * Highlights the icon and label of the selected tab in select_color and greys the other two;
	 * an index other than 0, 1 or 2 changes nothing.
	 */
	private void changTextImage(int index){
		if(index==0){
			img_ziliao.setImageResource(R.drawable.gerenzhuye);
			img_kecheng.setImageResource(R.drawable.kechengxinxi_unselect);
			img_anli.setImageResource(R.drawable.chenggonganli_unselect);
			text_ziliao.setTextColor(select_color);
			text_kecheng.setTextColor(un_select_color);
			text_anli.setTextColor(un_select_color);
		}else if(index==1){
			img_ziliao.setImageResource(R.drawable.geren_unselect);
			img_kecheng.setImageResource(R.drawable.kechengxinxi);
			img_anli.setImageResource(R.drawable.chenggonganli_unselect);
			text_ziliao.setTextColor(un_select_color);
			text_kecheng.setTextColor(select_color);
			text_anli.setTextColor(un_select_color);
		}else if(index==2){
			img_ziliao.setImageResource(R.drawable.geren_unselect);
			img_kecheng.setImageResource(R.drawable.kechengxinxi_unselect);
			img_anli.setImageResource(R.drawable.chenggong);
			text_ziliao.setTextColor(un_select_color);
			text_kecheng.setTextColor(un_select_color);
			text_anli.setTextColor(select_color);
		}
	}

}
