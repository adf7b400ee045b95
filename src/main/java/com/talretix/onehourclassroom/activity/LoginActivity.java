/*
 * Presents a login screen that signs a user in with a phone number and password, or through WeChat
 * or QQ authorization. Both paths post to a gateway. A "1" code stores the account in the "USER"
 * preferences, sets MyApp's login user, starts HXLoginService and opens MainActivity. onCreate
 * loads the saved account, then opens the guidance or splash screen. onActivityResult handles the
 * splash, register and forgot-password results and calls startLogin or thirdPartyLogin with saved
 * or returned credentials. The fields phoneStr, passwordStr, yingsheid and landLeiXing are shared
 * by all these paths, so the branch taken depends on what was last loaded or typed.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.broadcast.HXLoginService;
import com.talretix.onehourclassroom.model.LoginUser;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.utils.CommonUtils;

public class LoginActivity extends BaseActivity {
	private LoginActivity instance;
	private EditText et_Phone;
	private EditText et_password;
	private Button btn_Login;
	private TextView tv_forgetPsw;
	private TextView tv_newUserRsg;
	private SharedPreferences sharedPreferences=null;
	private MyApp myApp = null;
	private String phoneStr=null;
	private String passwordStr=null;
	/**
	 * Set to true only on the automatic path in onActivityResult, right after startLogin sends its
	 * request. Because the response comes back asynchronously, the success handler already sees
	 * true and skips storing userName.
	 */
	private boolean autoLogin = false;
	private SharedPreferences sp = null;
	/**
	 * Set to "1" for WeChat and "2" for QQ in onClick, or loaded from Land_Leixing.
	 * thirdPartyLogin sends it as sheJiaoLeiXing and uses it to pick the analytics label.
	 */
	private String landLeiXing=null;
	/**
	 * Saved yingSheId of a previous third-party login. When it is non-empty, onActivityResult logs
	 * in through thirdPartyLogin instead of using the saved phone and password.
	 */
	String yingsheid=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records the screen size into MyApp's static width and height before the layout is set.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyApp.width = dm.widthPixels;
		MyApp.height = dm.heightPixels;
		setContentView(R.layout.activity_login);
		instance = this;
		myApp = MyApp.getInstance();
		showBaseUpBar(false);
		sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
		// A null result means no account was stored. These values prefill the phone field and are
		// reused by onActivityResult for the automatic login.
		phoneStr = sharedPreferences.getString("userName", null);
		passwordStr = sharedPreferences.getString("passwordStr", null);
		yingsheid = sharedPreferences.getString("yingSheId", null);
		landLeiXing = sharedPreferences.getString("Land_Leixing", null);
		if  (!TextUtils.isEmpty(phoneStr)) {
			et_Phone.setText(phoneStr);
		} 
	
		// The tutorial on the first start, else the splash, whose answer (1009) logs in with the saved account.
		isFirstEmploy();
		
	}

	@Override
	protected void initView() {
		et_Phone = (EditText) findViewById(R.id.et_Phone);
		et_Phone.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		
		btn_Login = (Button) findViewById(R.id.btn_Login);
		btn_Login.setOnClickListener(this);
		tv_forgetPsw = (TextView) findViewById(R.id.tv_forgetPsw);
		tv_forgetPsw.setOnClickListener(this);
		tv_newUserRsg = (TextView) findViewById(R.id.tv_newUserRsg);
		tv_newUserRsg.setOnClickListener(this);
		findViewById(R.id.ll_weiXin).setOnClickListener(this);
		findViewById(R.id.ll_qq).setOnClickListener(this);
		
	}
	

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Login:// 登录
			// Overwrites any loaded values with what was typed, so startLogin validates and sends
			// the user's input.
			phoneStr = et_Phone.getText().toString();
			passwordStr = et_password.getText().toString();
			startLogin();

			break;
		case R.id.tv_forgetPsw://忘记密码
			Intent intentForget = new Intent(LoginActivity.this,
					ForgetPswActivity.class);
			// Request code 2 bypasses the automatic-login branch in onActivityResult, so the
			// returned name and password are used directly.
			startActivityForResult(intentForget, 2);
			// -----可以直接在onActivityResult()方法中找到子activity的返回值

			break;
		case R.id.tv_newUserRsg://快速注册
			Intent intentNew = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// Request code 1: if the result carries a "name" extra, login proceeds with the
			// returned name and password.
			startActivityForResult(intentNew, 1);
			break;
		case R.id.ll_weiXin://微信登录
			// Must be set before authorizing, because the asynchronous callback and
			// thirdPartyLogin read it later.
			landLeiXing="1";
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			if(wechat.isClientValid()){
				// Clears any cached authorization so showUser requests a fresh one and the
				// platform db holds the current user.
				wechat.removeAccount();
				authorize(wechat);
			}else{
				ToolLinlUtils.showToast(base, "请安装微信");
			}
			break;
		case R.id.ll_qq://QQ登录
			landLeiXing="2";
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			if(qq.isClientValid()){
				qq.removeAccount();
				authorize(qq);
			}else{
				ToolLinlUtils.showToast(base, "请安装QQ");
			}
			break;
		}
	}

	/**
	 * Registers the shared listener, then asks the platform for the authorized user's own profile.
	 * The outcome arrives in mPlatformActionListener.
	 */
	private void authorize(Platform plat) {
		plat.setPlatformActionListener(mPlatformActionListener);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
		public void onError(Platform platform, int action, Throwable t) {
			
		}

		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			// Profile data is read from the platform db after authorization. thirdPartyLogin shows
			// a dialog, so the call is posted to the UI thread.
			final String userId = platform.getDb().getUserId();
			
			final String sex = platform.getDb().getUserGender();
			final String portrait=platform.getDb().getUserIcon();
			final String userName =platform.getDb().getUserName();
			
			
			System.out.println(" userId: "+userId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					thirdPartyLogin(userId,sex,portrait,userName);
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int action) {
			
		}
	};
	
	

	/**
	 * Time of the last back press. Its start value of 0 makes the first press always show the
	 * toast.
	 */
	private long currentTimeForExit = 0;

	private void isFirstEmploy() {
		SharedPreferences sp = getSharedPreferences("isfirstemploy",
				MODE_PRIVATE);
		// Defaults to true when the key is missing. The flag is committed as false before
		// GuidanceActivity opens, so every later start goes to the splash. The guidance screen is
		// started without a result, so no automatic login follows the first run.
		boolean isFirst = sp.getBoolean("isfirst", true);
		SysooLin.i(isFirst + "");
		if (isFirst) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isfirst", false);
			editor.commit();
		}
		if (isFirst) {
			Intent intent = new Intent(this, GuidanceActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivityForResult(intent, 1009);
		}
	}

	private void startLogin() {

		// The checks run in order (network, phone format, non-empty password). Each failure shows
		// a toast and returns before the progress dialog appears.
		if (!CommonUtils.isNetWorkConnected(this)) {
			MyApp.getToast().toastShow(base, "当前网络不可用，请检查",
					R.drawable.no_network);
			return;
		}
		if (TextUtils.isEmpty(phoneStr) || !ToolLinlUtils.isMobileNO(phoneStr)) {
			ToolLinlUtils.showToast(this, "请输入11位合法手机号码！");
			return;
		}
		if (TextUtils.isEmpty(passwordStr)) {
			ToolLinlUtils.showToast(this, "密码不能为空");
			return;
		}
		// Every failure branch in the handler dismisses this dialog. The success branch finishes
		// the activity instead, and onDestroy dismisses it.
		showProgressDialog("正在登录...", false);
		RequestParams params = new RequestParams();
		params.put("yongHuMin", phoneStr);
		params.put("miMa", passwordStr);
		params.put("jingDu", myApp.jingDu);
		params.put("weiDu", myApp.weiDu);
		params.put("leiXing", 4);
		MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/dengLu", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String jsonStr = new String(responseBody);
						SysooLin.i(jsonStr);
						JSONObject obj;
						try {
							obj = new JSONObject(jsonStr);
						} catch (JSONException e) {
							dismissProgressDialog();
							return;
						}
						// optString returns "" when "code" is absent, so a missing code is treated
						// as a failure and shows the server message.
						String code = obj.optString("code");
						if (TextUtils.equals(code, "1")) {
							JSONObject object;
							String yongHuId;
							String yongHuBianHao;
							String dianZiYouXiang;
							String dianHua;
							String zhenShiXingMin;
							String niCheng;
							String touXiangUrl;
							String jiFen;
							try {
								// "list" is parsed from its string form, and only its first
								// element is read. A missing list yields "", which makes the
								// JSONArray constructor throw and ends the login.
								JSONArray array = new JSONArray(
										obj.optString("list"));
								object = array.optJSONObject(0);
								yongHuId = object.optString("yongHuId");
								yongHuBianHao = object
										.optString("yongHuBianHao");
								dianZiYouXiang = object
										.optString("dianZiYouXiang");
								dianHua = object.optString("dianHua");
								zhenShiXingMin = object
										.optString("zhenShiXingMin");
								niCheng = object.optString("niCheng");
								touXiangUrl = object.optString("touXiangUrl");
								jiFen = object.optString("jiFen");
							} catch (JSONException e) {
								System.out.println("返回到登录页面");
								dismissProgressDialog();
								return;
							}
							sp = base.getSharedPreferences("USER",
									MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("userImageUrl", touXiangUrl);
							edit.putString("userId", yongHuId);
							edit.putString("phoneStr", phoneStr);
							edit.putString("passwordStr", passwordStr);
							// phoneStr and passwordStr are always stored. userName, which onCreate
							// reads to prefill the phone field, is written only for a manual
							// login.
							if(!autoLogin){
								edit.putString("userName", phoneStr);
								edit.putString("passwordStr", passwordStr);
							}
							edit.commit();

							/*
							 * 友盟登录接口
							 */
							MobclickAgent.onProfileSignIn(yongHuId);
							// After the chat service starts and the user is registered with MyApp,
							// MainActivity opens and this screen finishes.
							startService(new Intent(LoginActivity.this,HXLoginService.class));
							myApp.setLoginUser(new LoginUser(yongHuId,
									yongHuBianHao, dianZiYouXiang, dianHua,
									zhenShiXingMin, niCheng, touXiangUrl, jiFen));

							Intent intent = new Intent(LoginActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							String message = obj.optString("message");
							ToolLinlUtils.showToast(base, message);
							dismissProgressDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						MyApp.getToast().toastShow(base, "服务器开小差了,请稍后",
								R.drawable.bad_net);
						dismissProgressDialog();
					}
				});

	}
	/**
	 * 第三方登录
	 */
	private void thirdPartyLogin(final String userId,final String sex,final String portrait,final String userName){
		// Called either from the platform callback with fresh profile data, or from
		// onActivityResult with only the saved id and null profile fields. The profile fields are
		// used only when the server asks for registration.
		showProgressDialog("正在登录...", false);
		RequestParams params = new RequestParams();
		params.put("yingSheId", userId);
		params.put("sheJiaoLeiXing", landLeiXing);
		params.put("jingDu", myApp.jingDu);
		params.put("weiDu", myApp.weiDu);
		params.put("leiXing", 4);
		MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/diSanFangDengLu", params,
								new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String jsonStr = new String(responseBody);
				SysooLin.i(jsonStr);
				JSONObject obj;
				try {
					obj = new JSONObject(jsonStr);
				} catch (JSONException e) {
					dismissProgressDialog();
					return;
				}
				String code = obj.optString("code");
				if (TextUtils.equals(code,"1")) {
					JSONObject object;
					String yongHuId;
					String yongHuBianHao;
					String dianZiYouXiang;
					String dianHua;
					String zhenShiXingMin;
					String niCheng;
					String touXiangUrl;
					String jiFen;
					try {
						JSONArray array = new JSONArray(obj.optString("list"));
								object = array.optJSONObject(0);
								yongHuId = object.optString("yongHuId");
								yongHuBianHao = object.optString("yongHuBianHao");
								dianZiYouXiang = object.optString("dianZiYouXiang");
								dianHua = object.optString("dianHua");
								zhenShiXingMin = object.optString("zhenShiXingMin");
								niCheng = object.optString("niCheng");
								touXiangUrl = object.optString("touXiangUrl");
								jiFen = object.optString("jiFen");
					} catch (JSONException e) {
						dismissProgressDialog();
						return;
					}
					sp = base.getSharedPreferences("USER",MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("userImageUrl", touXiangUrl);
					edit.putString("userId", yongHuId);
					edit.putString("phoneStr", phoneStr);
					edit.putString("passwordStr", passwordStr);
					// Persisting the id and type means a later splash result in onActivityResult
					// repeats this third-party login automatically.
					edit.putString("yingSheId", userId);
					edit.putString("Land_Leixing", landLeiXing);
					edit.commit();
					// "1" signs in under the WX label; any other value, including "2", uses QQ.
					if(landLeiXing.equals("1")){
						MobclickAgent.onProfileSignIn("WX",yongHuId);
					}else{
						MobclickAgent.onProfileSignIn("QQ",yongHuId);
					}
					SysooLin.i("一家教登录成功");
					myApp.setLoginUser(new LoginUser(yongHuId,
							yongHuBianHao, dianZiYouXiang, dianHua,
							zhenShiXingMin, niCheng, touXiangUrl, jiFen));
					MyApp.getInstance().setUserName(phoneStr);
					MyApp.getInstance().setPassword(phoneStr);
					startService(new Intent(LoginActivity.this,HXLoginService.class));
					Intent intent = new Intent(LoginActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}else if (TextUtils.equals(code,"-4")) {
					dismissProgressDialog();
					Intent intentNew = new Intent(LoginActivity.this,RegisterActivity.class);
					intentNew.putExtra("yingSheId", userId);
					intentNew.putExtra("sex", sex);
					intentNew.putExtra("portrait", portrait);
					intentNew.putExtra("userName", userName);
					intentNew.putExtra("type", landLeiXing);
					startActivityForResult(intentNew,1);
				} else {
					dismissProgressDialog();
					String message = obj.optString("message");
					ToolLinlUtils.showToast(base, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				MyApp.getToast().toastShow(base, "服务器开小差了,请稍后",R.drawable.bad_net);
				dismissProgressDialog();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The automatic branch runs when the request code is not 2, and either it is not 1 or
			// no "name" came back and no yingsheid is saved. For example, the splash result (1009)
			// takes this branch, while a forgot-password result (2) or a registration returning a
			// name falls through to log in with the returned values.
			if (requestCode != 2&&(requestCode != 1 || (TextUtils.isEmpty(data.getStringExtra("name"))&&TextUtils.isEmpty(yingsheid)))) {
				if(!TextUtils.isEmpty(yingsheid)){
					// A saved third-party identity takes precedence over the saved phone and
					// password.
					thirdPartyLogin(yingsheid, null, null, null);
				}else{	
					if(!TextUtils.isEmpty(phoneStr)&&!TextUtils.isEmpty(passwordStr)){
						// Shows the saved password in the field before sending the request.
						// autoLogin is raised after startLogin returns but before its asynchronous
						// response arrives.
						et_password.setText(passwordStr);
						startLogin();
						autoLogin = true;
					}
				}
				return;
			}
			// Reached for forgot-password results and for registration results that carry a name.
			// The returned credentials replace the fields and are sent immediately.
			phoneStr = data.getStringExtra("name");
			passwordStr = data.getStringExtra("password");
			et_Phone.setText(phoneStr);
			et_password.setText(passwordStr);
			startLogin();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog here because the success paths finish the activity without
		// dismissing it.
		dismissProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit the app. With the first press at t=0, a second at 1500
		// ms exits, while a second at 2500 ms only shows the toast again and resets the timer.
		if (System.currentTimeMillis() - currentTimeForExit > 2000) {
			currentTimeForExit = System.currentTimeMillis();
			MyApp.getToast().toastShow(base, "好舍不得...", R.drawable.icon_exit);
		} else {
			MyApp.getToast().hide();
			MyApp.getInstance().exit();
			finish();
		}
	}
}
