/*
 * Lets the user view and edit three numbers for a classroom whose keTangId is read from the
 * "KETANGID" shared preferences. onCreate sets up the title bar and calls getKeTangSetting, which
 * fills the three fields from the gateway's response. Tapping the top "完成" button parses the
 * fields, posts them, and closes the screen when the server returns code "1".
 */
package com.talretix.onehourclassroom.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 文件名称：ClassManagerActivity.java
 * 
 * </p>
 */
public class ClassManagerActivity extends BaseActivity {

	/**
	 * These hold the parsed field values only while the save request is being built.
	 */
	private Double jiaGeSetting;
	private int keShiXueWei;
	private int zongKeShiShu;
	private EditText ed_zongKeShiShu;
	private EditText ed_keShiXueWei;
	private EditText ed_jiaGeSetting;
	private SharedPreferences sp;
	/**
	 * Re-read before each request; it falls back to a single space when the preference is missing.
	 */
	private String keTangId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manager);
		setEventText("完成");
		setTitleText("课室设置");

		getKeTangSetting();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_Top_Event:
			RequestParams params = new RequestParams();
			sp = getSharedPreferences("KETANGID", MODE_PRIVATE);
			keTangId = sp.getString("keTangId", " ");
			params.put("keTangId", keTangId);
			// Any field that does not parse stops the save with a toast before a request is sent.
			// For example, "12.5" in ed_zongKeShiShu fails Integer.parseInt, and an empty field
			// fails too.
			try {
				zongKeShiShu = Integer.parseInt(ed_zongKeShiShu.getText()
						.toString());
				keShiXueWei = Integer.parseInt(ed_keShiXueWei.getText()
						.toString());
				jiaGeSetting = Double.parseDouble(ed_jiaGeSetting.getText()
						.toString());
				// The save request uses different names from the load response: seats go out as
				// "xueWeiShu" and price as "jiaGe".
				params.put("zongKeShiShu", zongKeShiShu);
				params.put("xueWeiShu", keShiXueWei);
				params.put("jiaGe", jiaGeSetting);
			} catch (Exception e1) {
				ToolLinlUtils.showToast(base, "请输入数字");
				return;
			}

			MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/keTangSheZhi", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
							// The bytes are decoded with the platform default charset.
							String result = new String(responseBody);
							try {
								JSONObject jsonObject = new JSONObject(
										result);
								String code = jsonObject.optString("code");
								String message = jsonObject.optString("message");
								// optString returns "" for a missing key, so this comparison
								// cannot hit a null.
								if (code.equals("1")) {
									ToolLinlUtils.showToast(base, message);
									finish();
								} else {
									ToolLinlUtils.showToast(base, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {

						}
					});

			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		ed_zongKeShiShu = (EditText) findViewById(R.id.ed_zongshishu);
		ed_keShiXueWei = (EditText) findViewById(R.id.ed_keshixuewei);
		ed_jiaGeSetting = (EditText) findViewById(R.id.ed_jiagesetting);

		// setFilters replaces the whole filter array, so any filters declared on these fields in
		// the layout no longer apply.
		ed_zongKeShiShu.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		ed_keShiXueWei.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		ed_jiaGeSetting.setFilters(new InputFilter[] { FilterUtil.FILTER_EMOJI });
		// tv_Top_Event comes from BaseActivity; its clicks reach onClick above.
		tv_Top_Event.setOnClickListener(this);

	}

	@Override
	protected void initData() {

	}

	// 获取课室设置
	public void getKeTangSetting() {

		RequestParams params = new RequestParams();
		sp = getSharedPreferences("KETANGID", MODE_PRIVATE);
		keTangId = sp.getString("keTangId", " ");
		params.put("keTangId", keTangId);
		CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/huoQuKeTangSheZhi", params, new CommLinUtils.HttpListCallBack() {

			@Override
			public void onOk(JSONArray array) {
				// Each array element overwrites all three fields, so the last element's values are
				// the ones shown. The response keys are jiaoShiShuLiang, xueWeiShuLiang and jiaGe.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					ed_zongKeShiShu.setText(obj.optString("jiaoShiShuLiang"));
					ed_keShiXueWei.setText(obj.optString("xueWeiShuLiang"));
					ed_jiaGeSetting.setText(obj.optString("jiaGe"));
				}
			}

			@Override
			public void onFail() {
				
			}
		});
	}

}
