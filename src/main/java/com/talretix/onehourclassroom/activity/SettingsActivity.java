/*
 * Shows the system settings screen, which opens account settings or feedback and handles logout.
 * Logout first asks for confirmation in a two-button dialog, then calls the logout endpoint. If
 * the server answers code 1, the saved password is cleared, the app user is logged out and the
 * chat session is ended. Whatever the code, the "USER" preferences are cleared, a finish broadcast
 * is sent and the login screen is opened.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.easemob.EMCallBack;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.view.DialogLin;
import com.loopj.android.http.RequestParams;

public class SettingsActivity extends BaseActivity {

	private MyApp myApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		myApp = MyApp.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitleText("系统设置");
		
	}

	@Override
	protected void initView() {
		// Passing `this` compiles only because BaseActivity is a View.OnClickListener; the clicks
		// are handled by the onClick override below.
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.tv_exitUser).setOnClickListener(this);
		findViewById(R.id.rl_accountSetting).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rl_accountSetting:
				startActivity(new Intent(this,AccountSettingActivity.class));
				break;
			case R.id.rl_feedback:
				startActivity(new Intent(this,FeedbackActivity.class));
				break;
			case R.id.tv_exitUser:
				// The server logout runs only after the user confirms; cancelling just logs the
				// cancellation.
				DialogLin.showDialog(this, "温馨提示", "确认要退出示例应用...", false, true,DialogLin.BtnCount.two,new NiftyDialogBuilder.OnNiftyDialogCallBack() {
					@Override
					public void onOk(String msg) {
						outLogin();
					}
					
					@Override
					public void onCancel() {
						SysooLin.i("用户取消退出！");
					}
				});
				
				break;
		}
	}
	
	private void outLogin() {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/tuiChuDengLu", params, new CommLinUtils.HttpCallBackCode() {

			@Override
			public void onOk(int code) {
				// Only a code of 1 clears the "loginInfo" password, resets the app's login user
				// and logs out of the chat service. The chat callback clears MyApp.hxIsLogin only
				// on success.
				if (code == 1) {
					getSharedPreferences("loginInfo",
							Context.MODE_PRIVATE).edit().
							putString("passwordStr", "").commit();
					myApp.outLoginUser();
					
					myApp.logout(new EMCallBack() {
						
						@Override
						public void onSuccess() {
							SysooLin.i("退出环信成功");
							// 设置环信登录状态
							MyApp.hxIsLogin = false;
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {
							SysooLin.i("退出环信失败");
						}
					});
				}
				// This part runs for any code, so the "USER" password, mapping id and login type
				// are blanked even when the server reports a failure.
				SharedPreferences sharedPreferences = getSharedPreferences("USER",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("passwordStr", "");
				editor.putString("yingSheId","");
				editor.putString("Land_Leixing", "");
				editor.commit();
				
				// Tells other screens listening for this action to close, then opens the login
				// screen; this activity itself is not finished here.
				sendBroadcast(new Intent().setAction("com.classroom.finish_home"));
				
				startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
			}

		});
	}

}
