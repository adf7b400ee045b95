/*
 * Shows one transaction's details, all read from Intent extras in onCreate: amount, type, time,
 * business id and note. The back button closes the screen, and the OK button opens the phone
 * dialer with a fixed number.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

public class JiaoYiDetailsActivity extends BaseActivity {

	private TextView tv_jinqian;
	private TextView tv_foods;
	private TextView tv_time;
	private TextView tv_number;
	private TextView tv_beizhu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaoyi_details);
		setTitleText("交易详情");
		showBack(true);
		ll_Top_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_jinqian=(TextView) findViewById(R.id.tv_jinqian);
		tv_foods=(TextView) findViewById(R.id.tv_foods);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_number=(TextView) findViewById(R.id.tv_number);
		tv_beizhu=(TextView) findViewById(R.id.tv_beizhu);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:400-000-0000"));
				startActivity(intent);
			}
		});
		tv_jinqian.setText("￥"+getIntent().getStringExtra("jinQian"));
		tv_foods.setText(getIntent().getStringExtra("caoZuoLeiXingStr"));
		
		// The time text is cut at its last colon to drop the seconds, so "10:20:30" shows as
		// "10:20". The extra must be present and must contain a colon, or this line throws.
		String data=getIntent().getStringExtra("caoZuoRiQiStr");
		tv_time.setText(""+data.substring(0,data.lastIndexOf(":")));
		tv_number.setText(getIntent().getStringExtra("yeWuId"));
		tv_beizhu.setText(getIntent().getStringExtra("shuoMing"));
	}
	@Override
	protected void initView() {

		
	}
	@Override
	protected void initData() {

		
	}
	@Override
	public void onClick(View v) {

		
	}

}
