/*
 * Shows the payment settings screen, with rows to change or recover the payment password. Both
 * rows check the static TalreTixWalletActivity.mimaOk flag: when it is set they open
 * SetPayPswActivity or TestPhoneActivity. Otherwise a dialog asks the user to set a password, and
 * its confirm opens SetPayPswActivity with "first" set to true. The top back area finishes the
 * activity.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.ICallBack;
import com.zcw.togglebutton.ToggleButton;

public class PayManagerActivity extends BaseActivity implements View.OnClickListener {
	private ToggleButton tog_zidongxufei;
	/**
	 * Reused by each click handler and dialog callback for the next screen it starts.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymanager);
		setTitleText("支付管理");
		showBack(true);
		ll_Top_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.ll_xiugaimima).setOnClickListener(this);
		findViewById(R.id.ll_wangjimima).setOnClickListener(this);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_xiugaimima:
			if (TalreTixWalletActivity.mimaOk) {
				mIntent = new Intent(base, SetPayPswActivity.class);
				startActivity(mIntent);
			} else {
				creatDialog("首次使用考拉钱包,请设置支付密码!", new ICallBack() {
					@Override
					public void confirm() {
						mIntent = new Intent(base, SetPayPswActivity.class);
						mIntent.putExtra("first", true);
						startActivity(mIntent);
					}

					public void cancel() {
					}
				});
			}
			break;
		case R.id.ll_wangjimima:
			if (TalreTixWalletActivity.mimaOk) {
				startActivity(new Intent(base, TestPhoneActivity.class));
			} else {
				creatDialog("首次使用考拉钱包,请设置支付密码!", new ICallBack() {
					@Override
					public void confirm() {
						mIntent = new Intent(base, SetPayPswActivity.class);
						mIntent.putExtra("first", true);
						startActivity(mIntent);
					}

					public void cancel() {
					}
				});
			}
			break;
		case R.id.img_fanhui:
			finish();
			break;
		}
	}

}
