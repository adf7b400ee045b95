/*
 * Screen for changing the logged-in user's password. onClick checks that the old password is
 * filled in, that the new one is filled in and that both new entries match, stopping at the first
 * failed check with a toast. Only then does startChangePsw post the user id with the old and new
 * passwords, reading the values onClick stored in fields.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangePswActivity extends BaseActivity {

	private EditText et_oldPsw;
	private EditText et_NewPsw;
	private EditText et_NewPsw2;
	private MyApp myApp = null;
	/**
	 * Set by onClick and read by startChangePsw, so that method must only run after validation has
	 * filled both.
	 */
	private String oldPsw = null;
	private String newPsw = null;
	private TextView tv_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		myApp = MyApp.getInstance();
		setTitleText("修改密码");
	}

	@Override
	protected void initView() {
		et_oldPsw = (EditText) findViewById(R.id.et_oldPsw);
		et_NewPsw = (EditText) findViewById(R.id.et_NewPsw);
		et_NewPsw2 = (EditText) findViewById(R.id.et_NewPsw2);
		//设置EditText过滤Emoji表情
		et_oldPsw.setFilters(new InputFilter[]{
			FilterUtil.FILTER_EMOJI
		});
		et_NewPsw.setFilters(new InputFilter[]{
			FilterUtil.FILTER_EMOJI
		});
		et_NewPsw2.setFilters(new InputFilter[]{
			FilterUtil.FILTER_EMOJI
		});

		
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_submit:
			oldPsw = et_oldPsw.getText().toString();
			if(TextUtils.isEmpty(oldPsw)){
				ToolLinlUtils.showToast(myApp, "旧密码不能为空");
				return;
			}
			
			newPsw = et_NewPsw.getText().toString();
			String newPsw2 = et_NewPsw2.getText().toString();
			if(TextUtils.isEmpty(newPsw)){
				ToolLinlUtils.showToast(myApp, "新密码不能为空");
				return;
			}
			
			// TextUtils.equals compares content, so "abc" and "abc" pass while "abc" and "abd"
			// stop here with a toast.
			if(!TextUtils.equals(newPsw, newPsw2)){
				ToolLinlUtils.showToast(myApp, "两次密码输入不一致");
				return;
			}
			startChangePsw();
			
			break;
		}
	}


	private void startChangePsw() {
		RequestParams params = new RequestParams();
		params.put("yongHuId", myApp.getLoginUser().getYongHuId());
		params.put("jiuMiMa", oldPsw);
		params.put("xinMiMa", newPsw);
		// The dialog stays up until one of the two callbacks dismisses it.
		showProgressDialog("正在修改", true);

		CommLinUtils.startHttp(this,"http://203.0.113.10:8080/onehour_gateway/yongHuXiuGaiMiMa",params, new CommLinUtils.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// Only "1" is success, which closes the screen; otherwise the form stays open for
				// another try, while onFail just hides the dialog without a message.
				if (obj.optString("code").equals("1")) {
					ToolLinlUtils.showToast(base,"重置密码成功");
					finish();
				} else {
					ToolLinlUtils.showToast(base,"重置密码失败");
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});

	}
}
