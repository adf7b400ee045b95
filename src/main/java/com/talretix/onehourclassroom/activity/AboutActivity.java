/*
 * Shows the about screen. On creation it fetches a JSON array from the gateway and puts the first
 * element's neiRong text into the text view.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity{
	private TextView tvContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleText("关于我们");
		startAbout();
	}
	@Override
	protected void initView() {
		tvContent=(TextView) findViewById(R.id.textView1);
	}
	@Override
	protected void initData() {

	}
	@Override
	public void onClick(View v) {

	}
	
	private void startAbout(){
		CommLinUtils.startHttpList(this, "http://203.0.113.10:8080/onehour_gateway/guanYuWoMen", null, new CommLinUtils.HttpListCallBack() {
			
			@Override
			public void onOk(JSONArray arr) {
				JSONObject json= arr.optJSONObject(0);
				json.optString("biaoTi");
				String neiRong=	json.optString("neiRong");
				// An empty or missing neiRong leaves the text the layout already shows.
				if(!TextUtils.isEmpty(neiRong)){
					tvContent.setText(neiRong);
				}
				dismissProgressDialog();

			}
			@Override
			public void onFail() {
				// A failed request only closes the progress dialog, and the view keeps its layout
				// text.
				dismissProgressDialog();
			}
		});
	}

}
