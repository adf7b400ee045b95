/*
 * Runs phone-number sign-up: a code request starts a 60-second countdown on the code button and
 * posts the number to the gateway, while an SMS receiver can type an incoming code into the code
 * field. Registration checks every field locally, then posts the phone, code and password, plus
 * any third-party login data passed in as intent extras. On success it stores the credentials in
 * the app object and returns them to the caller as the activity result. The click handlers and
 * callbacks use the views and dialog builder assigned in initView and initData, so those must run
 * before any click.
 */
package com.talretix.onehourclassroom.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.broadcast.SMSBroadcastReceiver;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {

	private MyApp myApp = null;
	private EditText et_Phone, et_msgCode, et_password, et_password2;
	private Button btn_register;// 手机号码，验证码，password，确认密码，注册按钮
	private CheckBox cb_agree;// 是否同意一家教用户协议
	private TextView tv_protocol;// 一家教用户协议文字
	private TextView tv_getCode;// 获取验证码
	private String phoneStr = null, passwordStr = null, passwordStr2 = null;

	private ProgressDialog pd = null;

	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;

	/**
	 * Only the dialog's positive button sets this, and nothing here clears it, so once true every
	 * later code request carries the zhuCeBiaoZhi flag.
	 */
	private boolean isBinding = false; // 判断当前注册行为，是否绑定
	/**
	 * A non-empty value marks a third-party sign-up: it adds the extra profile fields to the
	 * registration request and allows the binding dialog to appear.
	 */
	private String yingSheId;// 第三方登录，映射id
	private String sex;// 第三方登录，性别
	private String userName;// 第三方登录，昵称
	private String portrait;// 第三方登录，头像
	private String diSanFangType;// 第三方登录，类型

	// 短信广播接收器
	private SMSBroadcastReceiver mSMSBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		myApp = MyApp.getInstance();
		setTitleText("注册");

		Intent intent = getIntent();
		// Any of these extras may be absent and then stays null; later code guards yingSheId and
		// sex with TextUtils.isEmpty.
		yingSheId = intent.getStringExtra("yingSheId");
		sex = intent.getStringExtra("sex");
		userName = intent.getStringExtra("userName");
		portrait = intent.getStringExtra("portrait");
		diSanFangType = intent.getStringExtra("type");

		/**
		 * 设置广播过滤器为最大值
		 */
		registerBroadcastReceiver();

	}

	/**
	 * The listener writes whatever string the receiver hands it straight into the code field. The
	 * maximum priority puts this receiver as early as possible in the ordered SMS broadcast.
	 */
	private void registerBroadcastReceiver() {
		mSMSBroadcastReceiver = new SMSBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(Integer.MAX_VALUE);
		// Paired with unregisterReceiver in onDestroy; both run once per activity instance.
		registerReceiver(mSMSBroadcastReceiver, intentFilter);

		mSMSBroadcastReceiver
				.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {

					@Override
					public void onReceived(String message) {
						// 输入验证码
						et_msgCode.setText(message);
					}
				});
	}

	/* 初始化布局 */
	protected void initView() {

		tv_getCode = (TextView) findViewById(R.id.tv_getCode);
		tv_getCode.setOnClickListener(this);

		et_Phone = (EditText) findViewById(R.id.et_Phone);
		et_msgCode = (EditText) findViewById(R.id.et_msgCode);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		cb_agree = (CheckBox) findViewById(R.id.checkBox1);
		tv_protocol = (TextView) findViewById(R.id.tv_xieyi);
		tv_protocol.setOnClickListener(this);

		// 禁止emoji 表情
		et_msgCode.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		et_password.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		et_password2.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		et_Phone.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
	}

	/* 初始化数据 */
	protected void initData() {
		// Built once and reused: each "-5" reply in a third-party sign-up shows a fresh dialog
		// from it, and alertDialog keeps the last one shown so the buttons can dismiss it.
		builder = new AlertDialog.Builder(base);
		builder.setMessage("此手机号码已注册，是否重新设置密码并且绑定？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// performClick goes back through onClick, so the number is checked again, the
				// countdown restarts and a new request is sent, this time with the binding flag.
				isBinding = true;// 重置绑定标识
				tv_getCode.performClick();// 获取验证码
				alertDialog.dismiss();
				return;

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling clears all four inputs so the user starts over with a different
				// number.
				et_Phone.setText("");
				et_password.setText("");
				et_password2.setText("");
				et_msgCode.setText("");
				alertDialog.dismiss();
				return;
			}
		});
	}

	/* 获取验证码方法 */
	private void getRegisterCode(String mobileNO) {
		SysooLin.i("调用了验证码线程" + mobileNO);
		RequestParams params = new RequestParams();
		params.put("shouJiHaoMa", mobileNO);
		// The flag is sent only in binding mode; a normal request carries the phone number alone.
		if (isBinding) {
			params.put("zhuCeBiaoZhi", "0");
		}

		String url = "http://203.0.113.10:8080/onehour_gateway/shouJiZhuCeHuoQuYanZhengMa";
		CommLinUtils.startHttp(this, url, params, new CommLinUtils.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// 解析obj
				String code = obj.optString("code");
				String codeMsg = obj.optString("message");
				// 判断code
				if (code.equals("1")) {
					SysooLin.i("验证码获取成功");
					ToolLinlUtils.showToast(myApp, "短信验证码已发送到"
							+ et_Phone.getText().toString());

				} else if (code.equals("-2")) {
					countDownTimer.cancel();
					tv_getCode.setText("重新获取");
					tv_getCode.setTextColor(getResources().getColor(
							R.color.wirte));
					tv_getCode.setEnabled(true);
				} else if (code.equals("-5")) {
					SysooLin.i(codeMsg + "，请输入新的手机号码后可以点击获取验证码");
					ToolLinlUtils.showToast(myApp, codeMsg + "，请输入新的手机号码后可以点击获取验证码");
					countDownTimer.cancel();
					tv_getCode.setText("获取验证码");
					tv_getCode.setEnabled(true);
					if (!TextUtils.isEmpty(yingSheId)) {
						alertDialog = builder.show();
					}
				} else {
					SysooLin.i("codeMsg :" + codeMsg);
					ToolLinlUtils.showToast(myApp, codeMsg);
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
				// Runs after every branch, whatever code came back.
				et_msgCode.setEnabled(true);// 控件状态为可编辑
			}

			@Override
			public void onFail() {

			}
		});
	}

	/**
	 * 60000 ms total with 1000 ms ticks. The timer is created with the activity, and its callbacks
	 * update tv_getCode each time.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 59400 ms left shows "59".
			int k = (int) (millisUntilFinished / 1000);
			tv_getCode.setText(k + "");
			tv_getCode.setEnabled(false);
			tv_getCode.setTextColor(getResources()
					.getColor(R.color.text_gray2));
		}

		@Override
		public void onFinish() {
			tv_getCode.setText("重新获取");
			tv_getCode.setTextColor(getResources().getColor(R.color.wirte));
			tv_getCode.setEnabled(true);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 获取验证码按钮
		case R.id.tv_getCode:
			String mobileNO = et_Phone.getText().toString().trim();

			// The timer starts before the request goes out, so the button becomes disabled and
			// grey on the ticks while the reply is pending, which blocks repeated taps.
			if (ToolLinlUtils.isMobileNO(mobileNO)) {
				countDownTimer.start();
				getRegisterCode(mobileNO);// 获取验证码
			} else {
				// An invalid number gets one of two toasts: one for an empty field, one for a
				// wrong format.
				if (mobileNO.equals("")) {
					ToolLinlUtils.showToast(RegisterActivity.this, "请输入您的手机号");
				} else {
					ToolLinlUtils.showToast(RegisterActivity.this, "请输入您正确的手机号格式");
				}
			}
			break;

		// 注册
		case R.id.btn_register:

			startRegister();

			break;

		// 用户协议
		case R.id.tv_xieyi:// 用户协议
			startActivity(new Intent(RegisterActivity.this,
					YongHuXieYiActivity.class));
			break;
		}
	}

	/* 注册 */
	private void startRegister() {
		// 获取控件的数据
		phoneStr = et_Phone.getText().toString().trim();
		String codeStr = et_msgCode.getText().toString().trim();
		passwordStr = et_password.getText().toString().trim();
		passwordStr2 = et_password2.getText().toString().trim();

		// 逐个判断各字段
		// 手机号码不合法
		if (!ToolLinlUtils.isMobileNO(phoneStr)) {
			ToolLinlUtils.showToast(this, "请输入11位合法手机号码");
			return;// 直接返回不执行
		}

		// 验证码长度不合法
		if (codeStr.length() != 6) {
			ToolLinlUtils.showToast(myApp, "您输入的验证码有误");
			return;
		}
		// 密码输入为空
		if (TextUtils.isEmpty(passwordStr)) {
			ToolLinlUtils.showToast(myApp, "请输入6位以上密码");
			return;
		}
		// 确认密码为空
		if (TextUtils.isEmpty(passwordStr2)) {
			ToolLinlUtils.showToast(myApp, "请输入确认密码");
			return;
		}

		// 两次密码不一致
		if (!passwordStr.equals(passwordStr2)) {
			ToolLinlUtils.showToast(myApp, "两次密码不一致");
			return;
		}

		if (!cb_agree.isChecked()) {
			ToolLinlUtils.showToast(myApp, "您未同意一家教用户协议，无法完成注册");
			return;
		}

		// 如果满足以上条件，对数据进行请求注册
		pd = new ProgressDialog(this);
		pd.setMessage("正在注册...");
		pd.show();

		// 联网
		RequestParams params = new RequestParams();
		// Third-party fields are added only when a mapping id exists. Sex "f" sends xingBie "0";
		// any other value, including null, sends "1".
		if (!TextUtils.isEmpty(yingSheId)) {
			params.put("yingSheId", yingSheId);
			if (!TextUtils.isEmpty(sex) && sex.equals("f")) {
				params.put("xingBie", "0");
			} else {
				params.put("xingBie", "1");
			}
			params.put("niCheng", userName);
			params.put("touXiang", portrait);
			params.put("diSanFangLeiXing", "" + diSanFangType);

		}
		params.put("shouJiHaoMa", phoneStr);
		params.put("yanZhengMa", codeStr);
		params.put("miMa", passwordStr);
		params.put("leiXing", 4);
		params.put("quDaoId", MyApp.quDaoId);

		String url = "http://203.0.113.10:8080/onehour_gateway/shouJiZhuCe";
		CommLinUtils.startHttp(RegisterActivity.this, url, params,
				new CommLinUtils.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						// 解析JSON
						String code = obj.optString("code");
						final String codeMsg = obj.optString("message");

						// runOnUiThread runs the block at once when already on the UI thread and
						// posts it otherwise, so the dialog and views are touched from the UI
						// thread either way.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {// 运行在UI线程里

								// Code "1" saves phone and password in the app object and hands
								// them back as "name" and "password" extras.
								if (code.equals("1")) {

									pd.setMessage("完成注册...");
									SysooLin.i("一家教注册成功");
									if (pd.isShowing()) {
										pd.dismiss();
									}

									// 注册号码成功，还是回到登陆页面
									MyApp.getInstance().setUserName(phoneStr);
									MyApp.getInstance().setPassword(
											passwordStr);
									Intent intent = new Intent();
									intent.putExtra("name", phoneStr);
									intent.putExtra("password", passwordStr);
									// setResult must come before finish for the caller to receive
									// the extras.
									setResult(RESULT_OK, intent);
									Toast.makeText(
											RegisterActivity.this,
											"注册成功", Toast.LENGTH_SHORT).show();
									finish();

								} else {

									// On any other code the screen stays open with the entered
									// values, so the user can correct them and retry.
									ToolLinlUtils.showToast(myApp, codeMsg);
									if (pd.isShowing()) {
										pd.dismiss();
									}
									SysooLin.i(codeMsg);
								}

							}
						});

					}

					@Override
					public void onFail() {
						// A failed request only closes the progress dialog and shows no message.
						pd.dismiss();
					}
				});

	}

	/* 环信注册方法 */
	private void registerEMChat() {

		pd.setMessage("正在集成好友系统...");
		new Thread(new Runnable() {
			public void run() {
				try {
					// 服务器端创建注册用户名和密码
					EMChatManager.getInstance().createAccountOnServer(phoneStr,
							phoneStr);

					runOnUiThread(new Runnable() {
						public void run() {
							success();

						}

					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd.isShowing()) {
								pd.dismiss();
							}
							// Each error code shows its own toast, except the existing-user code,
							// which takes the same path as success.
							int errorCode = e.getErrorCode();
							if (errorCode == -1001) {
								Toast.makeText(RegisterActivity.this,
										"网络异常，请检查网络！", Toast.LENGTH_SHORT)
										.show();
							} else if (errorCode == -1015) {
								// 用户已存在，按成功处理
								success();
								return;
							} else if (errorCode == -1021) {
								Toast.makeText(RegisterActivity.this,
										"注册失败，无权限！", Toast.LENGTH_SHORT)
										.show();
							} else {
								SysooLin.i("环信注册失败");
								Toast.makeText(RegisterActivity.this,
										"注册失败: " + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

						};
					});
				}
			}

			/**
			 * 注册环信服务器成功后的操作
			 */
			private void success() {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// 保存用户的环信信息（用户名即为手机号码，密码也为手机号码）
				MyApp.getInstance().setUserName(phoneStr);
				MyApp.getInstance().setPassword(phoneStr);
				Intent data = new Intent();
				data.putExtra("name", phoneStr);
				data.putExtra("password", passwordStr);
				setResult(RESULT_OK, data);
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
			}

		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册广播
		unregisterReceiver(mSMSBroadcastReceiver);
	}
}
