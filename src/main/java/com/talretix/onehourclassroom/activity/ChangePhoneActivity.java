/*
 * Screen that lets the logged-in user move their account to a new phone number. Tapping the code
 * button starts a 60-second countdown on that button and asks the server to text a code to the
 * typed new number. Tapping submit posts the current number, the entered password, the new number
 * and the code. Both requests go through CommLinUtils.startHttp, and initView must have bound the
 * views before the click handler or the countdown touch them.
 */
package com.talretix.onehourclassroom.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {

	private TextView tv_currentPhone;
	private EditText et_NewPhone;
	private EditText et_code;
	private TextView tv_getAuthCode;
	private TextView tv_submit;
	private EditText et_oldPsw;
	/**
	 * Holds this activity so the anonymous callback in getCode can pass it as the toast context.
	 */
	private ChangePhoneActivity instance;
	ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		instance=this;
		setTitleText("更换手机号");
		// Created once and reused for each submit: shown before the request and dismissed on
		// either outcome.
		pd=new ProgressDialog(this);
	}

	@Override
	protected void initView() {
		tv_currentPhone = (TextView) findViewById(R.id.tv_currentPhone);
		tv_currentPhone.setText("当前手机号码　"+StringLinUtils.getFormatPhone());
		et_oldPsw = (EditText) findViewById(R.id.et_oldPsw);
		et_NewPhone = (EditText) findViewById(R.id.et_NewPhone);
		et_code = (EditText) findViewById(R.id.et_code);
		//设置EditText过滤Emoji表情
		et_oldPsw.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});
		et_NewPhone.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});
		et_code.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});

		tv_getAuthCode = (TextView) findViewById(R.id.tv_getAuthCode);
		tv_getAuthCode.setOnClickListener(this);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getAuthCode:
			//获取验证码
			getCode();
			break;
		case R.id.tv_submit:
			startChangePhone();
			break;
		}
	}
	/**
	 * 修改手机号
	 */
	private void startChangePhone() {
		// Submit stays unclickable until a callback answers, so a second tap cannot send a
		// duplicate request while one is pending.
		tv_submit.setClickable(false);
		pd.setMessage("正在请求...");
		pd.show();
		RequestParams params=new RequestParams();
		// The current number comes from the logged-in user, not from the screen; the other three
		// values are sent as typed, with no check for empty input.
		params.put("shouJiHaoMa", MyApp.getInstance().getLoginUser().getDianHua());
		params.put("miMa", et_oldPsw.getText().toString());
		params.put("xinShouJiHaoMa", et_NewPhone.getText().toString());
		params.put("yanZhengMa", et_code.getText().toString());
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/gengGaiShouJiHaoMa", params,
				new CommLinUtils.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				tv_submit.setClickable(true);
				String code=obj.optString("code");
				ToolLinlUtils.showToast(base, obj.optString("message"));
				// Only a code of "1" counts as success and closes the screen; any other code
				// leaves the form open for correction, and the server message is shown in both
				// cases.
				if(code.equals("1")){
					pd.dismiss();
					finish();
				}else{
					pd.dismiss();
				}
			}
			
			@Override
			public void onFail() {
				tv_submit.setClickable(true);
				pd.dismiss();
				
			}
		});
	}

	//创建获取验证码倒计时
	private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 59500 ms shows 59.
			int k = (int) (millisUntilFinished / 1000);
			tv_getAuthCode.setText("" + k);
			tv_getAuthCode.setEnabled(false);
			tv_getAuthCode.setTextColor(getResources().getColor(R.color.write_80));
		}

		@Override
		public void onFinish() {
			tv_getAuthCode.setText("重新获取");
			tv_getAuthCode.setTextColor(getResources().getColor(R.color.wirte));
			tv_getAuthCode.setEnabled(true);
		}
	};


	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The timer starts before the request is sent and before the number is checked, so the
		// button locks at once; only a server answer other than 1 unlocks it early.
		countDownTimer.start();
		final RequestParams params = new RequestParams();
		final String newPhone = et_NewPhone.getText().toString();
		params.put("shouJiHaoMa", newPhone);
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/gengGaiShouJiHaoMaHuoQuYanZhengMa", params,
				new CommLinUtils.HttpCallBackCode() {

			@Override
			public void onOk(int code) {
				System.out.println("CODE="+code);
				if (code == 1) {
					SysooLin.i("验证码获取成功");
					System.out.println("获取验证码成功");
					ToolLinlUtils.showToast(instance,
							"短信验证码已发送到" + newPhone);
				} else {
					System.out.println("获取验证码失败");
					// On refusal the countdown is cancelled and the button restored as onFinish
					// would, so the user can ask again straight away.
					countDownTimer.cancel();
					tv_getAuthCode.setText("重新获取");
					tv_getAuthCode.setTextColor(getResources().getColor(R.color.wirte));
					tv_getAuthCode.setEnabled(true);

				}
			}
		});
	}
	
}
