/*
 * Tops up the user's balance. onClick checks the typed amount and turns it into a two-decimal
 * string. charge asks the server for a top-up order and passes that order number, with the same
 * amount, to the payment channel. Only a paid result sets RESULT_OK and closes the screen. A
 * non-"1" reply code shows the server's message, and a request failure only dismisses the progress
 * dialog.
 */
package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;
import com.paychannel.PayChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 充值: 金额 -> charge (生成充值订单) -> 通过支付渠道付款。
 * 只有支付渠道回复已付款时才 setResult(RESULT_OK) 并关闭。
 */
public class ChongZhiActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_chongzhi_jine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		setTitleText("充值");
		showBack(true);
		et_chongzhi_jine = (EditText) findViewById(R.id.et_chongzhi_jine);
		findViewById(R.id.btn_chongzhi_ok).setOnClickListener(this);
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
		case R.id.btn_chongzhi_ok:
			String jinE = et_chongzhi_jine.getText().toString().trim();
			if (TextUtils.isEmpty(jinE)) {
				ToolLinlUtils.showToast(base, "请输入充值金额");
			} else if (!jinE.matches("^\\d+(\\.\\d{1,2})?$") || Double.parseDouble(jinE) == 0) {
				ToolLinlUtils.showToast(base, "请输入正确的金额");
			} else {
				// Locale.US keeps a dot as the decimal separator whatever the device locale, so
				// "12.5" becomes "12.50" and "007" becomes "7.00".
				charge(String.format(Locale.US, "%.2f", Double.parseDouble(jinE)));
			}
			break;
		}
	}

	/**
	 * 生成充值订单并付款
	 */
	private void charge(final String jinQian) {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("jinQian", jinQian);
		showProgressDialog();
		CommLinUtils.startHttp(base, CommLinUtils.URL_CHARGE, params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				dismissProgressDialog();
				try {
					JSONObject obj = new JSONObject(result);
					if (!"1".equals(obj.optString("code"))) {
						ToolLinlUtils.showToast(base, obj.optString("message"));
						return;
					}
					// The amount string sent to the server is the same one handed to the payment
					// channel, so both see identical text.
					PayChannel.pay(base, obj.optString("dingDanHao"), jinQian, new PayChannel.PayCallback() {
						@Override
						public void onPayResult(boolean paid, String message) {
							if (paid) {
								ToolLinlUtils.showToast(base, "充值成功");
								setResult(RESULT_OK);
								finish();
							} else {
								// A payment that is not confirmed leaves the screen open;
								// confirming again calls charge, which requests a new order.
								ToolLinlUtils.showToast(base, message + "，充值未到账");
							}
						}
					});
				} catch (JSONException e) {
					// A reply that is not JSON is only logged, and the progress dialog is already
					// gone by then.
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}
}
