/*
 * Lets the logged-in classroom manager view and edit their profile (name, sex, birthday, emergency
 * contact) and change their avatar. onCreate shows a progress dialog and calls getManagerDetail,
 * which fills the form from the server. The save button runs validation in onClick, then setData
 * posts the fields and closes the screen on success. Tapping the avatar opens a gallery or camera
 * picker, whose listener shows the image and calls upLoadUserPhoto; a successful upload refetches
 * the details. The birthday picker and its listener share the year, month and day fields.
 */
package com.talretix.onehourclassroom.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.UriHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.EmojiUtil;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.GetPictureFragment;
import com.talretix.onehourclassroom.view.PopupWindowLin;
import com.talretix.onehourclassroom.view.SelectPicPopupWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends BaseActivity {

	private CircleImageView siv_userIcon;
	private TextView tv_showSex;
	private TextView ed_birthDay;
	private EditText ed_jinJIPersonName;
	private EditText ed_jinjiPersonPhone;
	private EditText ed_userName;
	/**
	 * Kept so anonymous listeners inside onClick can pass the activity where this would mean the
	 * listener.
	 */
	private MyDataActivity instance;
	/**
	 * Options for the sex popup, added in initData; their order fixes the mapping from popup
	 * position to text (0 is 男, 1 is 女).
	 */
	private List<String>listSex=new ArrayList<>();
	/**
	 * Sent as xingBie; it only changes when the shown text is exactly 女 (0) or 男 (1), otherwise
	 * the previous value, initially 3, goes out.
	 */
	private int sex=3;
	private File fileImage=null;
	private SelectPicPopupWindow spw=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data);
		instance = this;
		setTitleText("个人资料");
		setEventText("保存");
		//获取管理员基本信息
		showProgressDialog();
		getManagerDetail();
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the app-wide time value to 15000, the same value upLoadUserPhoto sets before
		// posting.
		MyApp.getInstance().setTime(15000);
	}
	@Override
	protected void initView() {
		
		siv_userIcon = (CircleImageView) findViewById(R.id.siv_userIcon);
		siv_userIcon.setOnClickListener(this);
		ImageTools.getImageLoader().displayImage(MyApp.getInstance().getLoginUser().getTouXiangUrl(),siv_userIcon);
		
		findViewById(R.id.ll_sex).setOnClickListener(this);
		tv_showSex = (TextView) findViewById(R.id.tv_showSex);
		
		findViewById(R.id.ll_birthDay).setOnClickListener(this);
		ed_birthDay = (TextView) findViewById(R.id.tv_birthDay);
		ed_userName= (EditText) findViewById(R.id.ed_user_name);
		ed_jinJIPersonName= (EditText) findViewById(R.id.ed_jinjiperson_name);
		ed_jinjiPersonPhone= (EditText) findViewById(R.id.ed_jinjiperson_phone);
		tv_Top_Event.setOnClickListener(this);
		
		// Each field gets a single-element filter array that blocks emoji input. The name is also
		// checked again with EmojiUtil on save, which also catches text set from code.
		ed_userName.setFilters(new InputFilter[]{ FilterUtil.FILTER_EMOJI});
		ed_jinJIPersonName.setFilters(new InputFilter[]{ FilterUtil.FILTER_EMOJI});
		ed_jinjiPersonPhone.setFilters(new InputFilter[]{ FilterUtil.FILTER_EMOJI});
		
	}

	@Override
	protected void initData() {
		
		listSex.add("男");
		listSex.add("女");
	}

	/**
	 * Date the picker opens on and the last date picked. month is zero-based, as Calendar and
	 * DatePickerDialog both use it.
	 */
	private int year;   
    private int month;   
    private int day; 
    private String birthday;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_birthDay:
			 /* 取得当前日期 */   
	        Calendar mycalendar=Calendar.getInstance(Locale.CHINA);   
	        Date mydate=new Date();   
	        mycalendar.setTime(mydate);
			year=mycalendar.get(Calendar.YEAR);
	        month=mycalendar.get(Calendar.MONTH);   
	        day=mycalendar.get(Calendar.DATE);
			showDateDialog();
			break;
		case R.id.siv_userIcon:
			PopupWindowLin popupWindowLin =new PopupWindowLin(instance, new PopupWindowLin.OnSelectItem() {
				
				@Override
				public void onIndex(int position) {
					// Position 0 opens the picker in gallery mode (second argument false); any
					// other position opens camera mode. Both report back through
					// mOnGetPictureListener.
					if(position==0){
						 //启动图库 
						GetPictureFragment.newInstance(2, false, false,mOnGetPictureListener)
						.show(getSupportFragmentManager(), "camera");
					}else{
						//启动相机
						GetPictureFragment.newInstance(2, true, false,mOnGetPictureListener)
						.show(getSupportFragmentManager(), "picture");
						}
				}
			});
			popupWindowLin.showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
			
			break;
		case R.id.ll_sex:
			PopupWindowLin popupWindowLin1 =new PopupWindowLin(instance,listSex, new PopupWindowLin.OnSelectItem() {
				
				@Override
				public void onIndex(int position) {
					tv_showSex.setText(listSex.get(position));
				}
			});
			popupWindowLin1.showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_Top_Event:
			
			// Checks run in the form's order and stop at the first empty or invalid field, showing
			// one toast at a time.
			String name =ed_userName.getText().toString();
			String birthDay =ed_birthDay.getText().toString();
			String jinjiPersonPhone =ed_jinjiPersonPhone.getText().toString();
			String jingJiLianXiRen =ed_jinJIPersonName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				showToast("请输入姓名");
				return;
			}
			if(EmojiUtil.containsEmoji(name)){
				ToolLinlUtils.showToast(MyDataActivity.this,"姓名不能包含表情");
				return;
			}
			if (TextUtils.isEmpty(tv_showSex.getText().toString())) {
				ToolLinlUtils.showToast(MyDataActivity.this,"请选择性别");
				return;
			}
			if (TextUtils.isEmpty(birthDay)) {
				showToast("请选择生日");
				return;
			}
			if (TextUtils.isEmpty(jingJiLianXiRen)) {
				showToast("请输入紧急联系人姓名");
				return;
			}
			if (TextUtils.isEmpty(jinjiPersonPhone)) {
				showToast("请输入紧急联系人电话");
				return;
			}
			setData(name,birthDay,jinjiPersonPhone,jingJiLianXiRen);
			break;
		}
		
	}

	
	/**
	 * Builds the update request from the validated fields plus the cached user id, and posts it
	 * asynchronously. On code "1" it shows the server's message and closes the screen; on any
	 * other code it shows the message and the user stays on the form.
	 */
	private void setData(String name, String birthDay, String jinjiPersonPhone,String jingJiLianXiRen) {
		RequestParams params=new RequestParams();
		params.put("keTangYongHuId",MyApp.getInstance().getLoginUser().getYongHuId());
		SysooLin.i("yongHuId:"+MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("zhenShiXingMing",name);
		// Updates the cached login user's name before the request is sent, so the cache holds the
		// new name even if the server rejects it.
		MyApp.getInstance().getLoginUser().setZhenShiXingMin(ed_userName.getText().toString());
		if (tv_showSex.getText().toString().equals("女")) {
			sex=0;
		}else if(tv_showSex.getText().toString().equals("男")){
			sex=1;
		}
		params.put("xingBie",sex);
		params.put("chuShengRiQi",birthDay);
		params.put("jingJiLianXiRenDianHua",jinjiPersonPhone);
		params.put("jingJiLianXiRen", jingJiLianXiRen);
		LogUtil.i("资料保存：http://203.0.113.10:8080/onehour_gateway/xiuGaiKeTangGuanLiYuanJiBenXingXi?"+params.toString());
		MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/xiuGaiKeTangGuanLiYuanJiBenXingXi", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToolLinlUtils.showToast(base,"网络异常");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=new String(responseBody);
				SysooLin.i("保存:"+result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					if (code.equals("1")) {
						ToolLinlUtils.showToast(MyDataActivity.this.base,message);
						finish();
					}else{
						ToolLinlUtils.showToast(MyDataActivity.this.base,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
	}
	/**
	 * Posts the chosen file as touXiang with the user id. Only code "1" triggers any feedback: the
	 * cached avatar URL becomes the local file path, the details are fetched again and the
	 * server's message is shown. Other codes stay silent.
	 */
	public void upLoadUserPhoto(final File file){//上传用户头像
		MyApp.getInstance().setTime(15000);
		RequestParams params=new RequestParams();
		params.put("keTangYongHuId",MyApp.getInstance().getLoginUser().getYongHuId());
		try {
			params.put("touXiang",file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/shangChuanKeTangGuanLiYuanTouXiang", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToolLinlUtils.showToast(base,"网络异常");
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result=new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					if (code.equals("1")) {
					MyApp.getInstance().getLoginUser().setTouXiangUrl(file.toString());
					getManagerDetail();
					ToolLinlUtils.showToast(MyDataActivity.this.base, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private GetPictureFragment.OnGetPictureListener mOnGetPictureListener=new GetPictureFragment.OnGetPictureListener() {
		
		@Override
		public void onComplete(Uri mUri) {
			//显示个人头像
            String path = UriHelper.getPath(MyDataActivity.this, mUri);
			siv_userIcon.setImageDrawable(Drawable.createFromPath(path));
			fileImage=new File(path);
			SysooLin.i("FileImage"+fileImage);
			upLoadUserPhoto(fileImage);
		}

		@Override
		public void onCancel() {
			Log.e("-->>", "onCancel");
		}
		
	};
	/**
	 * Asks the server for the manager's profile and writes each returned object into the form.
	 * With several objects, the last one's values remain. A xinBie of "1" or "0" sets 男 or 女; any
	 * other value leaves the sex text as it was. The progress dialog opened in onCreate is
	 * dismissed either inside the loop or in onFail.
	 */
	public void getManagerDetail(){
		RequestParams params = new RequestParams();
		params.put("keTangYongHuId",MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/huoQuKeTangGuanLiYuanZiLiao", params, new CommLinUtils.HttpListCallBack() {
			@Override
			public void onOk(JSONArray array) {
				
				for (int i=0;i<array.length();i++) {
					JSONObject obj=array.optJSONObject(i);
					String managerName = obj.optString("xingMing");
					String sex=obj.optString("xinBie");
					String birthDay=obj.optString("chuShengRiQi");
					String jinJiLianXiRen = obj.optString("jinJiLianXiRen");
					String jinJiLianXiRenDianHua=obj.optString("jinJiLianXiRenDianHua");
					ed_userName.setText(managerName);
					if(sex.equals("1")){
						tv_showSex.setText("男");
					}else if(sex.equals("0")){
						tv_showSex.setText("女");
					}
					ed_birthDay.setText(birthDay);
					SysooLin.i("jinJiLianXiRen"+jinJiLianXiRen);
					SysooLin.i("jinJiLianXiRen"+jinJiLianXiRenDianHua);
					ed_jinJIPersonName.setText(jinJiLianXiRen);
					ed_jinjiPersonPhone.setText(jinJiLianXiRenDianHua);	
					dismissProgressDialog();	
				}
			}
			
			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {   
		// Built anew on each pick and used only to assemble the displayed date string.
		private String dayStr, monthStr;
		@Override  
        public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {   
            year = selectedYear;    
            month = monthOfYear;   
            day = dayOfMonth;   
            //更新日期   
            updateDate();   
        }   
        //更新日期显示   
        private void updateDate() {   
        	// month is zero-based, so month below 9 means a shown month of 1 to 9, which needs a
        	// leading zero. For example, monthOfYear 2 and dayOfMonth 5 give the parts 03 and 05.
        	if (month<9) {
        		monthStr="0"+(month+1);
			}else{
				monthStr=""+(month+1);
			}
        	if (day<10) {
        		dayStr="0"+day;
			}else{
				dayStr=""+day;
			}
            // Stored in the birthday field; save reads the displayed text, which has the same
            // year-month-day value.
            birthday=year+"-"+monthStr+"-"+dayStr;   
            ed_birthDay.setText(year+"-"+monthStr+"-"+dayStr);   
        }   
    };  
		
    private void showDateDialog() {
    	// Opens on the shared year, month and day that onClick just set to today.
    	DatePickerDialog dpd = new DatePickerDialog(this, dateListener, year, month, day);
		dpd.show();
	}
    

	

	
	@Override
	public void onBackPressed() {
		// Closes the screen directly, leaving unsaved edits behind without any prompt.
		finish();
	}
}
