/*
 * Shows a wallet balance screen: the total amount passed in by the launching Intent is displayed,
 * and the available amount is held for forwarding. The withdrawal button hands both amounts to
 * YuEtiXianActivity and closes this screen. The recharge button opens ChongZhiActivity for a
 * result and closes this screen once it reports success.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

public class BalanceActivity extends BaseActivity implements View.OnClickListener {

	private String keYongYuE;
	private String zongJinE;
	private TextView tv_zongJinE;
	/**
	 * Request code for the recharge screen, matched in onActivityResult.
	 */
	private static final int code = 1;
	private Intent intent;

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		setTitleText("考拉钱包");
		findViewById(R.id.btn_chongzhi).setOnClickListener(this);
		findViewById(R.id.btn_tixian).setOnClickListener(this);
		tv_zongJinE = (TextView) findViewById(R.id.tv_zongJinE);
		// Amounts stay strings and are passed on without parsing.
		zongJinE = getIntent().getStringExtra("zongJinE");
		keYongYuE = getIntent().getStringExtra("keYongJinE");
		tv_zongJinE.setText(zongJinE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as RESULT_CANCELED from a back press, keeps this screen open.
		if (requestCode == code && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tixian:
			intent = new Intent(base, YuEtiXianActivity.class);
			intent.putExtra("zongJinE", zongJinE);
			intent.putExtra("keYongYuE", keYongYuE);
			startActivity(intent);
			// Finishing here drops this screen from the back stack, so going back from withdrawal
			// skips it.
			finish();
			break;
		case R.id.btn_chongzhi:
			intent = new Intent(base, ChongZhiActivity.class);
			startActivityForResult(intent, code);
			break;
		case R.id.img_fanhui:
			finish();
			break;
		}
	}
}
