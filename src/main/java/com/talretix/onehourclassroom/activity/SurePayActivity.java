/*
 * Confirms a scan-to-pay payment: the payment details come from the launching intent, and the
 * goods name and amount are shown on screen. On confirm, the available balance is compared with
 * the amount. That leads either to a confirmation dialog, and then to a six-digit password dialog,
 * or to a low-balance dialog that opens ChongZhiActivity. Completing the password posts the
 * payment request, and its result code picks the success dialog, a retry dialog or a lock notice.
 * After success, mHandler closes the screen two seconds later. onDestroy clears mHandler so that
 * no delayed message outlives the screen.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SurePayActivity extends BaseActivity implements OnClickListener {

	private TextView tv_goods_name;
	private TextView tv_pay_money;
	private Button btn_sure;

	/**
	 * Each field holds the dialog most recently shown by its builder method, so listeners created
	 * inside that method can dismiss it; every new show overwrites the field.
	 */
	private AlertDialog surePayAlertDialog;
	private AlertDialog chongZhiOk;
	private AlertDialog pswErrorAlertDialog;
	private AlertDialog inputPswAlertDialog;

	// 扫一扫支付----------
	private String chargeType;
	/**
	 * Set only when six password digits are entered; it stays set afterwards, so the request-code
	 * 36 path resends the last entered password.
	 */
	private String zhiFuMiMa;
	private String studentId;
	private String schoolId;
	private String guardAccount;
	private String corpCode;
	private String jinQian;
	private String beiZhu;
	/**
	 * Available balance as a decimal string, first from the intent and later replaced by a
	 * successful balance refresh; onClick parses it.
	 */
	private String keYongJinE;
	private String sign;
	private Message msg;

	/**
	 * Only what == 1 is handled; it is posted 2000 ms after a successful payment, and closes the
	 * success dialog and then the screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (null != chongZhiOk) {
					chongZhiOk.dismiss();
				}
				finish();
			}
		}
	};

	// 扫一扫支付----------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_pay);
		setTitleText("付款确认");
		showBack(true);
		ll_Top_Back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);

		// beiZhu and jinQian are filled from the intent extras "subject" and "money" in initData.
		tv_goods_name.setText(beiZhu);
		tv_pay_money.setText("￥" + jinQian + "元");
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		// 扫一扫支付----------
		studentId = getIntent().getStringExtra("studentId");
		schoolId = getIntent().getStringExtra("schoolId");
		corpCode = getIntent().getStringExtra("corpCode");
		guardAccount = getIntent().getStringExtra("guardAccount");
		jinQian = getIntent().getStringExtra("money");
		beiZhu = getIntent().getStringExtra("subject");
		keYongJinE = getIntent().getStringExtra("keYongJinE");
		sign = getIntent().getStringExtra("sign");
		chargeType = getIntent().getStringExtra("chargeType");
		// 扫一扫支付----------

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both requests start at once without waiting for each other, so the payment does not see
		// the refreshed keYongJinE; it reuses the stored zhiFuMiMa.
		if (resultCode == RESULT_OK && requestCode == 36) {
			// 充值后获取可用金额
			getDataForNet();
			// 执行扫一扫 自动付款
			saoYiSaoZhiFu();

		}
	}

	// 充值后获取可用金额
	private void getDataForNet() {
		// Posts only the user id; code "1" (compared ignoring case) replaces keYongJinE, any other
		// code shows the server message. The progress dialog is closed on success, on failure and
		// after a JSON parse error.
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());

		showProgressDialog();
		CommLinUtils.startHttp(base, "http://203.0.113.1:8080/onehour_gateway/woDeYuE", params,
				new CommLinUtils.HttpCallBackString() {
					@Override
					public void onOk(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							String code = obj.optString("code");
							String message = obj.optString("message");
							if (code.equalsIgnoreCase("1")) {
								keYongJinE = obj.optString("keYongJinE");
							} else {
								ToolLinlUtils.showToast(base, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissProgressDialog();
					}

					@Override
					public void onFail() {
						dismissProgressDialog();
					}
				});

	}

	// 扫一扫支付 自动付款
	private void saoYiSaoZhiFu() {
		// Sends the stored password plus every payment detail read from the intent; a null field
		// such as zhiFuMiMa is passed to RequestParams as is.
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("zhiFuMiMa", zhiFuMiMa);
		params.put("studentId", studentId);
		params.put("schoolId", schoolId);
		params.put("guardAccount", guardAccount);
		params.put("corpCode", corpCode);
		params.put("money", jinQian);
		params.put("subject", beiZhu);
		params.put("chargeType", chargeType);
		params.put("sign", sign);
		showProgressDialog();
		// 参数含支付密码，不写入日志
		LogUtils.i("扫一扫支付>>>  http://203.0.113.1:8080/onehour_gateway/zhiFuSaoYiSaoErp");
		CommLinUtils.startHttp(base, "http://203.0.113.1:8080/onehour_gateway/zhiFuSaoYiSaoErp", params,
				new CommLinUtils.HttpCallBackString() {
					@Override
					public void onOk(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							String code = obj.optString("code");
							String message = obj.optString("message");
							// "1" shows the success dialog and schedules the what == 1 message;
							// "-60" opens the retry dialog (type 0); "-50" opens the lock notice
							// (type 1); any other code toasts the message.
							if (code.equalsIgnoreCase("1")) {
								showChongZhiOkDialog();
								msg = Message.obtain();
								msg.what = 1;
								if (mHandler != null) { // null once the screen is destroyed
									mHandler.sendMessageDelayed(msg, 2000);
								}
							} else if ("-60".equals(code)) {
								pswErrorPswDialog(0);
							} else if ("-50".equals(code)) {// 支付密码错误超限
								pswErrorPswDialog(1);
							} else {
								ToolLinlUtils.showToast(base, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissProgressDialog();
					}

					@Override
					public void onFail() {
						dismissProgressDialog();
					}
				});

	}

	// 确认余额是否足够弹窗
	private void surePayDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(
				R.layout.dialog_sure_pay, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView img_exit = (ImageView) view.findViewById(R.id.img_exit);
		LinearLayout ll_much_money = (LinearLayout) view
				.findViewById(R.id.ll_much_money);
		TextView tv_pay_money = (TextView) view.findViewById(R.id.tv_pay_money);
		TextView tv_lack_money = (TextView) view
				.findViewById(R.id.tv_lack_money);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);

		if (type == 0) {
			tv_title.setText("付款确认");
			ll_much_money.setVisibility(View.VISIBLE);
			tv_lack_money.setVisibility(View.GONE);
			tv_pay_money.setText("￥" + jinQian);
		} else if (type == 1) {
			tv_title.setText("付款提示");
			ll_much_money.setVisibility(View.GONE);
			tv_lack_money.setVisibility(View.VISIBLE);
		}

		// The exit icon and the cancel text only dismiss; no state changes.
		img_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				surePayAlertDialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				surePayAlertDialog.dismiss();
			}
		});

		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					surePayAlertDialog.dismiss();
					inputPswDialog("请输入支付密码", "充值", "￥" + jinQian);
				} else if (type == 1) {
					surePayAlertDialog.dismiss();
					Intent intent = new Intent(base, ChongZhiActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		builder.setView(view);
		builder.setCancelable(true);
		surePayAlertDialog = builder.show();

	}

	// 支付密码错误弹窗
	// type==1 时为连续输错密码、支付已锁定的提示

	private void pswErrorPswDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(
				R.layout.dialog_zhifu_error, null);
		ImageView img_icon_error = (ImageView) view
				.findViewById(R.id.img_icon_error);
		TextView tv_retry = (TextView) view.findViewById(R.id.tv_retry);
		TextView tv_forget_psw = (TextView) view
				.findViewById(R.id.tv_forget_psw);
		TextView tv_note = (TextView) view.findViewById(R.id.tv_note);

		// type 0 keeps the layout as inflated, and its retry reopens the password dialog. type 1
		// hides the icon and the forget-password text and turns retry into a plain acknowledgement
		// that only dismisses.
		if (type == 1) {
			img_icon_error.setVisibility(View.GONE);
			tv_forget_psw.setVisibility(View.GONE);
			tv_retry.setText("确定");
			tv_note.setText("您连续输入3次错误密码，为了保障您的账户安全，现已锁定支付，请24小时后重试，或者联系示例客服400-000-0000。");
		}

		tv_retry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					pswErrorAlertDialog.dismiss();
				} else {
					pswErrorAlertDialog.dismiss();
					inputPswDialog("请输入支付密码", "充值", "￥" + jinQian);
				}
			}
		});

		// Only dismisses; no further step is started here.
		tv_forget_psw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pswErrorAlertDialog.dismiss();
			}
		});

		builder.setView(view);
		builder.setCancelable(true);
		pswErrorAlertDialog = builder.show();

	}

	// 扫一扫支付-充值成功提示
	private void showChongZhiOkDialog() {
		// Built once and reused on later successes. show() is called before setContentView so the
		// dialog has already installed its own content, which the custom layout then replaces. Not
		// cancelable, so only the handler message closes it.
		if (null == chongZhiOk) {
			chongZhiOk = new AlertDialog.Builder(base).create();
			View view = LayoutInflater.from(base).inflate(
					R.layout.dialog_yiyuding, null);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);

			tv_content.setText("支付成功");
			img_icon.setBackgroundResource(R.drawable.icon_ok_green);
			chongZhiOk.setCancelable(false);
			chongZhiOk.show();
			chongZhiOk.getWindow().setContentView(view);
		}
		// On the first call this second show is harmless; on later calls it redisplays the cached
		// dialog.
		chongZhiOk.show();
	}

	private void inputPswDialog(String first_title, String second_title,
			String change_text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(
				R.layout.dialog_sim_zhifu, null);
		TextView tv_first_title = (TextView) view
				.findViewById(R.id.tv_first_title);
		TextView tv_second_title = (TextView) view
				.findViewById(R.id.tv_second_title);
		TextView tv_change_text = (TextView) view
				.findViewById(R.id.tv_change_text);
		ImageView imgExit = (ImageView) view.findViewById(R.id.img_exit);
		// The text fields receive the first title, the second title and the price string, in that
		// order.
		PasswordInputView psw_input = (PasswordInputView) view.findViewById(R.id.psw_input);

		tv_first_title.setText(first_title);// 请输入支付密码
		tv_second_title.setText(second_title);// 标题栏
		tv_change_text.setText(change_text);// 价格

		imgExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputPswAlertDialog.dismiss();
			}
		});


		psw_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Fires on every edit, but only when the text reaches exactly six characters:
				// typing the sixth digit of "123456" dismisses the dialog, stores the password and
				// pays, while deleting back to five does nothing.
				if (s.length() == 6) {
					closeSoftKey();
					inputPswAlertDialog.dismiss();
					zhiFuMiMa = s.toString();
					saoYiSaoZhiFu();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		builder.setView(view);
		builder.setCancelable(true);
		inputPswAlertDialog = builder.show();

		// The window is only read after show(); forcing the soft keyboard visible lets the six
		// digits be typed at once.
		Window window = inputPswAlertDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		window.setAttributes(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:// 确定
			// An empty or null balance stops here before any parsing. For example, balance "50.00"
			// against amount "80" gives 50.0 < 80.0, so the low-balance dialog (type 1) opens;
			// equal values count as enough.
			if (TextUtils.isEmpty(keYongJinE)) {
				ToolLinlUtils.showToast(base, "余额不足");
				return;
			}
			if (Double.parseDouble(keYongJinE) < Double.parseDouble(jinQian)) {
				surePayDialog(1);
			} else {
				surePayDialog(0);
			}
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending delayed finish and any other queued message. Nulling the field makes
		// the success callback's null check skip posting if the response arrives after
		// destruction.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

}
