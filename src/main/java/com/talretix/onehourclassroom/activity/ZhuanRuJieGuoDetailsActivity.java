/*
 * Shows the progress of a transfer-in request as a three-stage timeline of icons, connector bars,
 * labels and dates. initData reads the intent extras into fields, and initView then picks a mode
 * from them. In step 1 it fills the first two stages from the passed dates. Otherwise it asks the
 * gateway for the record by its transaction id, stores the first list entry in zhuanRuJinDuBean,
 * and redraws the timeline from its processing status. The call button dials the phone number held
 * in that stored bean.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.bean.ZhuanRuJinDuBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode and dates come only from the launching intent. The stage widgets are restyled in place by
 * setStep and the network callback, so the last writer to a widget decides what shows.
 */
public class ZhuanRuJieGuoDetailsActivity extends BaseActivity {

	private LinearLayout zhuanru_layout_top;
	private RelativeLayout zhuanru_layout_2; // 进度
	private TextView zhuanru_name;
	private TextView zhuanru_price; // 金额
	private View zhuanru_img_1;
	private View zhuanru_img_2;
	private View zhuanru_img_3;
	private TextView zhuanru_text_1;
	private TextView zhuanru_text_2;
	private TextView zhuanru_text_3;
	private TextView zhuanru_date_1;
	private TextView zhuanru_date_2;
	private TextView zhuanru_date_3;
	/**
	 * The four connector views are painted yellow_ff8f00 or grey_9f by setStep. Views 3 and 4
	 * belong to the third stage and are hidden in step 1.
	 */
	private View zhuanru_view_1;
	private View zhuanru_view_2;
	private View zhuanru_view_3;
	private View zhuanru_view_4;

	private Button zhuanru_call; // 拨打电话

	int step = 0; // 步骤：1申请转入结果、2进度、3结果
	String shenQingShiJian;
	String yuJiWanChengShiJian;
	String jiaoYiLiuShuiId;

	/**
	 * This stays null until getData gets a successful reply, and it is read later by btOnClick.
	 */
	ZhuanRuJinDuBean zhuanRuJinDuBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhuanrujieguo_details);
	}

	@Override
	protected void initView() {
		zhuanru_layout_top = (LinearLayout) findViewById(R.id.zhuanru_layout_top);
		zhuanru_layout_2 = (RelativeLayout) findViewById(R.id.zhuanru_layout_2);
		zhuanru_name = (TextView) findViewById(R.id.zhuanru_name);
		zhuanru_price = (TextView) findViewById(R.id.zhuanru_price);
		zhuanru_img_1 = findViewById(R.id.zhuanru_img_1);
		zhuanru_img_2 = findViewById(R.id.zhuanru_img_2);
		zhuanru_img_3 = findViewById(R.id.zhuanru_img_3);
		zhuanru_view_1 = findViewById(R.id.zhuanru_view_1);
		zhuanru_view_2 = findViewById(R.id.zhuanru_view_2);
		zhuanru_view_3 = findViewById(R.id.zhuanru_view_3);
		zhuanru_view_4 = findViewById(R.id.zhuanru_view_4);
		zhuanru_text_1 = (TextView) findViewById(R.id.zhuanru_text_1);
		zhuanru_text_2 = (TextView) findViewById(R.id.zhuanru_text_2);
		zhuanru_text_3 = (TextView) findViewById(R.id.zhuanru_text_3);
		zhuanru_date_1 = (TextView) findViewById(R.id.zhuanru_date_1);
		zhuanru_date_2 = (TextView) findViewById(R.id.zhuanru_date_2);
		zhuanru_date_3 = (TextView) findViewById(R.id.zhuanru_date_3);
		zhuanru_call = (Button) findViewById(R.id.zhuanru_call);

		// The branches read step and jiaoYiLiuShuiId, which only initData assigns. If this ran
		// before initData, step would be 0 and the id null, so only the toast branch could run.
		if (1 == step) {
			zhuanru_layout_2.setVisibility(View.VISIBLE);
			setTitleText("结果详情");
			setEventText("完成");
			setStep(step);
		} else if (!TextUtils.isEmpty(jiaoYiLiuShuiId)) {
			setTitleText("进度");
			getData();
		} else {
			showToast("没流水号");
		}

	}

	@Override
	protected void initData() {
		// The default is 1, so a launch without a "step" extra shows the local result view even
		// when a transaction id is present.
		step = getIntent().getIntExtra("step", 1);
		shenQingShiJian = getIntent().getStringExtra("shenQingShiJian");
		yuJiWanChengShiJian = getIntent().getStringExtra(
				"yuJiWanChengShiJian");
		jiaoYiLiuShuiId = getIntent().getStringExtra("jiaoYiLiuShuiId");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only the top-bar event area is handled. In step 1 its text is set to 完成, and pressing it
		// closes the screen.
		case R.id.ll_Top_Event:
			// 完成
			finish();

			break;

		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call. The
	 * number comes from the bean loaded by getData.
	 */
	public void btOnClick(View v) {
		// 拨打电话
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + zhuanRuJinDuBean.getJiGouDianHua()));
		startActivity(intent);
	}

	/**
	 * Each case sets both colour and visibility for the third stage, so calling it again with
	 * another step fully switches the layout. Step 3 leaves text_3 and img_3 alone, so callers set
	 * those themselves.
	 */
	private void setStep(int step) {
		if (step == 1) {
			zhuanru_img_1.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_1));
			zhuanru_text_1.setText(getResources().getString(
					R.string.zhuanru_tishi_1));
			zhuanru_view_1.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_view_2.setBackgroundColor(getResources().getColor(
					R.color.grey_9f));
			zhuanru_img_2.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_2));
			zhuanru_text_2.setText(getResources().getString(
					R.string.zhuanru_tishi_2));

			if (!TextUtils.isEmpty(shenQingShiJian)) {
				zhuanru_date_1.setText(StringLinUtils
						.dateToString5(shenQingShiJian));
			}
			if (!TextUtils.isEmpty(yuJiWanChengShiJian)) {
				zhuanru_date_2.setText(StringLinUtils
						.dateToString5(yuJiWanChengShiJian));
			}

			// With two stages, the whole third stage and its connectors are removed from the
			// layout.
			zhuanru_view_3.setVisibility(View.GONE);
			zhuanru_view_4.setVisibility(View.GONE);
			zhuanru_img_3.setVisibility(View.GONE);
			zhuanru_text_3.setVisibility(View.GONE);
			zhuanru_date_3.setVisibility(View.GONE);

			// The top name and amount block only has data after a fetch, so the local result view
			// hides it.
			zhuanru_layout_top.setVisibility(View.GONE);

		} else if (step == 2) {
			zhuanru_img_1.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_1));
			zhuanru_text_1.setText(getResources().getString(
					R.string.zhuanru_tishi_3));
			zhuanru_view_1.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_view_2.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_img_2.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_3));
			zhuanru_text_2.setText(getResources().getString(
					R.string.zhuanru_tishi_4));
			zhuanru_view_3.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_view_4.setBackgroundColor(getResources().getColor(
					R.color.grey_9f));
			// In step 2 the third stage is shown as pending, with its date hidden and its last
			// connector still grey.
			zhuanru_img_3.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_4));
			zhuanru_text_3.setText(getResources().getString(
					R.string.zhuanru_tishi_6));
			zhuanru_view_3.setVisibility(View.VISIBLE);
			zhuanru_view_4.setVisibility(View.VISIBLE);
			zhuanru_img_3.setVisibility(View.VISIBLE);
			zhuanru_text_3.setVisibility(View.VISIBLE);
			zhuanru_date_3.setVisibility(View.GONE);
		} else if (step == 3) {
			zhuanru_img_1.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_1));
			zhuanru_text_1.setText(getResources().getString(
					R.string.zhuanru_tishi_3));
			zhuanru_view_1.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_view_2.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_img_2.setBackground(getResources().getDrawable(
					R.drawable.zhuanru_icon_3));
			zhuanru_text_2.setText(getResources().getString(
					R.string.zhuanru_tishi_4));
			zhuanru_view_3.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));
			zhuanru_view_4.setBackgroundColor(getResources().getColor(
					R.color.yellow_ff8f00));

			zhuanru_view_3.setVisibility(View.VISIBLE);
			zhuanru_view_4.setVisibility(View.VISIBLE);
			zhuanru_img_3.setVisibility(View.VISIBLE);
			zhuanru_text_3.setVisibility(View.VISIBLE);
			// Step 3 differs from step 2 only in the grey last connector turning yellow and date_3
			// becoming visible.
			zhuanru_date_3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @阐述 获取数据
	 */
	private void getData() {

		// The transaction id is the only request parameter.
		RequestParams params = new RequestParams();
		params.put("jiaoYiLiuShuiId", jiaoYiLiuShuiId);

		Log.d("获取转入进度", "http://203.0.113.10:8080/onehour_gateway/"
				+ "huoQuShenQingErpZhuanChuJingDu?" + params.toString());
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/"
				+ "huoQuShenQingErpZhuanChuJingDu", params,
				new CommLinUtils.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						String code = obj.optString("code");
						String message = obj.optString("message");
						// optString gives "" for a missing code, so equals never sees null. Any
						// code other than "1" shows the server message.
						if (code.equals("1")) {
							try {

								// Only the first entry is used. An empty or missing list throws
								// JSONException, which is caught below, and the screen keeps its
								// earlier state.
								JSONArray jsonArray = obj.getJSONArray("list");
								String json = jsonArray.get(0).toString();

								zhuanRuJinDuBean = GsonUtils.json2Bean(json,
										ZhuanRuJinDuBean.class);

								// The amount is run through strToDou and shown in red between dark
								// grey labels. The font colours are inline HTML rendered by
								// Html.fromHtml.
								Spanned fromHtml = Html
										.fromHtml("<font color=#333333>金额：</font><font color=#ff4536>￥"
												+ StringLinUtils
														.strToDou(zhuanRuJinDuBean
																.getJinE())
												+ "</font><font color=#333333>元："
												+ "</font>");

								zhuanru_price.setText(fromHtml);

								// 有机构电话，才显示
								if (!TextUtils.isEmpty(zhuanRuJinDuBean
										.getJiGouDianHua())) {
									zhuanru_call.setVisibility(View.VISIBLE);
								}

								// The top block is shown only after a successful parse, unlike
								// step 1, which hides it.
								zhuanru_layout_top.setVisibility(View.VISIBLE);
								zhuanru_name.setText(zhuanRuJinDuBean
										.getStudentName()
										+ "-" + zhuanRuJinDuBean.getSchoolName());

								// Statuses 0 and 1 both map to step 2. For example, status 1 fills
								// the first two dates and shows the third stage as pending.
								if (0 == zhuanRuJinDuBean.getChuLiZhuangTai()
										|| 1 == zhuanRuJinDuBean
												.getChuLiZhuangTai()) {
									// 申请提交成功，处理中
									zhuanru_date_1
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getShenQingShiJian()));
									zhuanru_date_2
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getChuLiZhongShiJian()));

									zhuanru_layout_2
											.setVisibility(View.VISIBLE);
									// Dates are set before setStep(2), which is safe because
									// setStep never writes date text.
									setStep(2);

								} else if (2 == zhuanRuJinDuBean
										.getChuLiZhuangTai()) {
									// 成功
									zhuanru_date_1
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getShenQingShiJian()));
									zhuanru_date_2
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getChuLiZhongShiJian()));

									zhuanru_date_3
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getWanChengShiJian()));
									// For status 2 the success text and icon_5 are set before
									// setStep(3). They survive because step 3 does not touch
									// text_3 or img_3.
									zhuanru_text_3
											.setText(getResources()
													.getString(
															R.string.zhuanru_tishi_6));
									zhuanru_img_3
											.setBackground(getResources()
													.getDrawable(
															R.drawable.zhuanru_icon_5));

									zhuanru_layout_2
											.setVisibility(View.VISIBLE);
									// Any status outside 0 to 3 matches no branch, so the timeline
									// keeps its initial layout.
									setStep(3);
								} else if (3 == zhuanRuJinDuBean
										.getChuLiZhuangTai()) {
									// Status 3 uses the same step-3 layout but swaps in tishi_7
									// and icon_6 for the final stage.
									zhuanru_layout_2
											.setVisibility(View.VISIBLE);
									zhuanru_text_3
											.setText(getResources()
													.getString(
															R.string.zhuanru_tishi_7));
									zhuanru_img_3
											.setBackground(getResources()
													.getDrawable(
															R.drawable.zhuanru_icon_6));
									// Here the dates are written after setStep(3). The order does
									// not matter, since setStep only changes styling and
									// visibility.
									setStep(3);

									zhuanru_date_1
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getShenQingShiJian()));
									zhuanru_date_2
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getChuLiZhongShiJian()));
									zhuanru_date_3
											.setText(StringLinUtils
													.dateToString5(zhuanRuJinDuBean
															.getWanChengShiJian()));
								}

							} catch (JSONException e) {
								// Parse failures are only logged, so the user sees no message and
								// the call button stays in its prior state.
								e.printStackTrace();
							}
						} else {
							showToast(message);
						}
					}

					@Override
					public void onFail() {
						// On failure the progress dialog is dismissed, and nothing else on the
						// screen changes.
						dismissProgressDialog();
					}
				});
	}

}
