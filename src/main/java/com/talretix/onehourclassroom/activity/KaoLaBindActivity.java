/*
 * Screen for binding an account: it finds the account field, the password field and the binding
 * button, and routes button clicks to the activity's onClick.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

public class KaoLaBindActivity extends BaseActivity {

	private EditText ed_kaoLaAccount;//考拉账户编辑框
	private EditText ed_kaoLaPassword;//考拉密码编辑框
	private TextView tv_kaoLaBinding;//绑定考拉按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kao_la_bind);
		setTitleText("考拉账号绑定");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_immediate_binding:
				break;
		}
	}

	@Override
	protected void initView() {
		ed_kaoLaAccount=(EditText) findViewById(R.id.ed_kaola_account);
		ed_kaoLaPassword=(EditText) findViewById(R.id.ed_kaola_account);
		tv_kaoLaBinding=(TextView) findViewById(R.id.tv_immediate_binding);
		tv_kaoLaBinding.setOnClickListener(this);
	}

	@Override
	protected void initData() {

		
	}
}
