/*
 * Password reset in three steps: the user enters a phone number and requests an SMS code, gets the
 * code typed or filled in from an incoming SMS, then submits it with a new password. A 60-second
 * countdown on the request-code view blocks new requests until it ends or the server refuses the
 * request. Submission is validated locally first, then sent with a progress dialog that closes on
 * every outcome. On success the phone number and new password go back to the caller in the result
 * intent with RESULT_OK.
 */
package com.talretix.onehourclassroom.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.broadcast.SMSBroadcastReceiver;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 一家教忘记密码界面
 */
public class ForgetPswActivity extends BaseActivity {

	private EditText et_Phone;// 输入手机号
	private TextView tv_getAuthCode;// 获取验证码
	private EditText et_msgCode;// 短信验证码
	private EditText et_NewPassword;// 输入新密码
	private TextView tv_submit;

	private SMSBroadcastReceiver mSMSBroadcastReceiver = null;
	private MyApp myApp = null;
	/**
	 * Counts 60 seconds in one-second ticks and shows the whole seconds left, e.g. 59000 ms left
	 * shows 59; onFinish restores retry text and re-enables the view.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			int k = (int) (millisUntilFinished / 1000);
			tv_getAuthCode.setText("" + k);
			tv_getAuthCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			tv_getAuthCode.setText("重新获取");
			tv_getAuthCode.setTextColor(getResources().getColor(R.color.wirte));
			tv_getAuthCode.setEnabled(true);
		}
	};
	private ProgressDialog pd  = null;

	/**
	 * 广播接收
	 */
	private void registerBroadcastReceiver() {
		// 注册广播
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"); // 监听短信截取
		// The highest priority asks for the SMS broadcast ahead of receivers with lower priority.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mSMSBroadcastReceiver, intentFilter);

		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
					@Override
					public void onReceived(String message) {
						// Whatever string the receiver passes is written straight into the code
						// field, so et_msgCode must already be bound when an SMS arrives.
						et_msgCode.setText(message);// 赋值...(自动填入)
					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);
		myApp = MyApp.getInstance();
		setTitleText("找回密码");
		registerBroadcastReceiver();
	}

	@Override
	protected void initView() {
		et_Phone = (EditText) findViewById(R.id.et_Phone);
		tv_getAuthCode = (TextView) findViewById(R.id.tv_getAuthCode);
		tv_getAuthCode.setOnClickListener(this);
		et_msgCode = (EditText) findViewById(R.id.et_msgCode);
		et_NewPassword = (EditText) findViewById(R.id.et_NewPassword);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_getAuthCode) {
			String phone = et_Phone.getText().toString().trim();
			if (!ToolLinlUtils.isMobileNO(phone)) {
				ToolLinlUtils.showToast(this, "请输入11位合法手机号码");
			} else {
				// The countdown starts before the request so the view is locked at once; a non-1
				// reply cancels it and restores the view.
				countDownTimer.start();
				getVerifyCode(phone);
			}
		} else if (id == R.id.tv_submit) {// 提交
			startForgetPassword();
		}
	}

	/**
	 * 向服务器请求验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	private void getVerifyCode(String phone) {
		SysooLin.i("调用了验证码线程" + phone);
		RequestParams params = new RequestParams();
		params.put("shouJiHaoMa", phone);

		CommLinUtils.startHttp(this,
				"http://203.0.113.10:8080/onehour_gateway/zhaoHuiMiMaHuoQuShouJiYanZhengMa", params,
				new CommLinUtils.HttpCallBackCode() {

					@Override
					public void onOk(int code) {
						if (code == 1) {
							SysooLin.i("验证码获取成功");
							ToolLinlUtils.showToast(myApp, "短信验证码已发送到"
									+ et_Phone.getText().toString());
						} else {
							// Cancelling skips onFinish, so the text and enabled state are reset
							// here by hand.
							countDownTimer.cancel();
							tv_getAuthCode.setText("获取验证码");
							tv_getAuthCode.setEnabled(true);
						}
						// The code field is enabled whatever the server answered.
						et_msgCode.setEnabled(true);
					}
				});
	}

	private void startForgetPassword() {
		// 获取手机号
		final String phoneStr = et_Phone.getText().toString().trim();
		// 获取验证码
		String codeStr = et_msgCode.getText().toString().trim();
		// 输入的密码
		final String passwordStr = et_NewPassword.getText().toString().trim();
		// Checks run in order and stop at the first failure: phone format, then a code of exactly
		// six characters, then a password of at least six characters after trimming.
		if (!ToolLinlUtils.isMobileNO(phoneStr)) {// 检查手机号
			ToolLinlUtils.showToast(this, "您输入的手机号有误");
		} else if (codeStr.length() != 6) {// 检测验证码
			ToolLinlUtils.showToast(myApp, "您输入的验证码有误");
		} else if (passwordStr.length() < 6) {
			ToolLinlUtils.showToast(myApp, "请输入6位以上密码");
		} else {
			// 开始重置
			pd = new ProgressDialog(this);
			pd.setMessage("正在重置...");
			pd.show();
			RequestParams params = new RequestParams();
			params.put("shouJiHaoMa", phoneStr);
			params.put("yanZhengMa", codeStr);
			params.put("xinMiMa", passwordStr);
			CommLinUtils.startHttp(this,
					"http://203.0.113.10:8080/onehour_gateway/zhaoHuiMiMaChongZhiMiMa", params,
					new CommLinUtils.HttpCallBack() {

				@Override
				public void onOk(JSONObject obj) {

					String code = obj.optString("code");
					String message = obj.optString("message");
					if (code.equals("1")) {
						pd.setMessage("完成...");
						SysooLin.i("一家教密码重置成功");
						ToolLinlUtils.showToast(myApp, message);
						Intent intent = new Intent();
						// The extras name and password carry the phone number and new password
						// back to the caller.
						intent.putExtra("name", phoneStr);
						intent.putExtra("password", passwordStr);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToolLinlUtils.showToast(myApp, message);
						SysooLin.i(message);
					}
					// Dismissed on both branches, and onFail dismisses too, so the dialog closes
					// whether the reset succeeds, is refused or fails.
					pd.dismiss();
				}

				@Override
				public void onFail() {
					pd.dismiss();
				}
			});
		}
	}
}
