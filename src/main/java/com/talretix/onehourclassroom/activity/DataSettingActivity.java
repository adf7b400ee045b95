/*
 * Screen of actions on one contact, whose user id, title, content, image URL and share type arrive
 * as intent extras read in initView. Every tap goes through the onClick switch. Recommend opens
 * ChoiceContactsActivity with the same user id. Share disables its row for a second and opens the
 * share sheet. Delete asks for confirmation, then posts a request; on success it returns RESULT_OK
 * and closes the screen. mHandler is shared between the share branch, which posts to it, and
 * onDestroy, which clears it.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.SharedUtils;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSettingActivity extends BaseActivity implements View.OnClickListener {

	private View title_bar;
	private TextView tv_title;
	private String yongHuId;
	private String biaoti;
	private String neirong;
	private String tupianUrl;
	/**
	 * Chooses the share branch in onClick; any value other than 1 or 2, including the default 0
	 * when the extra is missing, opens no share sheet.
	 */
	private int type;
	private LinearLayout ll_share;

	// 分享按钮禁用一秒后重新启用，防止重复点击
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 is the only one posted, one second after a share tap, to undo the
			// disabling done in onClick.
			if (msg.what == 1) {
				ll_share.setEnabled(true);
			}
		}
	};
	/**
	 * Kept so the positive button's listener can dismiss the dialog that builder.show() returned.
	 */
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_setting);
		showBaseUpBar(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages keeps a delayed re-enable from reaching ll_share after
		// destruction; the field is then set to null.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	protected void initView() {
		title_bar = findViewById(R.id.title_bar);
		title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
		tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
		tv_title.setText("资料设置");
		Intent intent = getIntent();
		yongHuId = intent.getStringExtra("yongHuId");
		biaoti = intent.getStringExtra("biaoti");
		neirong = intent.getStringExtra("neirong");
		tupianUrl = intent.getStringExtra("tupianUrl");
		type = intent.getIntExtra("type", 0);
		// 推荐
		findViewById(R.id.ll_recommend).setOnClickListener(this);
		// 分享
		findViewById(R.id.ll_share).setOnClickListener(this);
		// 删除
		findViewById(R.id.ll_delete_friend).setOnClickListener(this);
		// Must be assigned before any share tap, because the share branch of onClick disables this
		// view.
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
	}

	@Override
	protected void initData() {

	}

	private void showAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		builder.setMessage("是否删除好友?");

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is asynchronous, so the dialog closes at once rather than when the
				// server answers.
				delete_friend();
				mAlertDialog.dismiss();
			}
		});

		builder.setNegativeButton("否", null);

		mAlertDialog = builder.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 推荐给联系人
		case R.id.ll_recommend:
			Intent intent = new Intent(base, ChoiceContactsActivity.class);
			intent.putExtra("yongHuId", yongHuId);
			startActivity(intent);
			break;

		// 分享
		case R.id.ll_share:
			// Disabling the row and posting message 1 a second later blocks repeated taps for that
			// second; mHandler is non-null here since only onDestroy clears it.
			ll_share.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(1, 1000);
			switch (type) {
			case 1:
				SharedUtils.showShare(base, "");
				break;
			case 2:
				SharedUtils.showShare(base, "");
				break;
			}

			break;

		// 删除好友
		case R.id.ll_delete_friend:
			showAlertDialog();
			break;

		case R.id.ll_back:
			finish();
			break;
		}

	}

	/**
	 * 删除好友
	 */
	private void delete_friend() {
		// Without a friend id no request is made and the dialog just closes.
		if (!TextUtils.isEmpty(yongHuId)) {
			RequestParams params = new RequestParams();
			// The request pairs the logged-in user's id with the friend id from the intent.
			params.put("yongHuId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
			params.put("haoYouYongHuId", yongHuId);
			CommLinUtils.startHttp(base,
					"http://203.0.113.10:8080/onehour_gateway/shanChuHaoYou", params,
					new CommLinUtils.HttpCallBackString() {
						@Override
						public void onOk(String result) {
							try {
								JSONObject object = new JSONObject(result);
								String code = object.optString("code");
								String message = object.optString("message");
								// Only code "1" counts as success; any other code shows the
								// server's message and keeps the screen open, and a reply that is
								// not JSON is only logged.
								if ("1".equals(code)) {
									setResult(RESULT_OK);
									finish();
								} else {
									ToolLinlUtils.showToast(base, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail() {
							
						}
					});
		}
	}

}
