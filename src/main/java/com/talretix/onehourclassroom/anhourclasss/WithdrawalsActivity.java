/*
 * Collects a withdrawal amount, a bank name, a card number typed twice and an account name, checks
 * them in order, and posts them to the tiXian endpoint. The balance arrives as the "yue" extra; it
 * is shown as the hint and used as the upper limit. Tapping the bank row opens BankActivity, and
 * onActivityResult writes the returned name into ed_bankName. The ProgressDialog is built in
 * initData, shown only once every check passes, and cancelled by both response callbacks.
 */
package com.talretix.onehourclassroom.anhourclasss;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaseActivity;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends BaseActivity {

	private EditText ed_accountName;
	private TextView ed_bankName;// 直接选择
	private EditText ed_bankNumber;
	private EditText ed_getMoney;
	private TextView tv_withdrawals;
	private RelativeLayout userBankLayout;
	
	/**
	 * Balance string from the "yue" extra; parsed with Double.parseDouble when the amount is
	 * checked.
	 */
	private String tiXianMoney;
	private EditText etBankNumberAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_withdrawals);
		setTitleText("余额提现");
		showBack(true);

	}

	@Override
	protected void initData() {
		showDialog();
	}

	/**
	 * Created by showDialog but not shown there; onClick shows it just before the request.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void initView() {
		tiXianMoney = getIntent().getStringExtra("yue");
		ed_getMoney = (EditText) findViewById(R.id.ed_money);
		ed_accountName = (EditText) findViewById(R.id.ed_account_name);
		ed_bankName = (TextView) findViewById(R.id.ed_bank_name);
		ed_bankNumber = (EditText) findViewById(R.id.ed_bank_card_number);
		userBankLayout = (RelativeLayout) findViewById(R.id.user_bank_layout);
		etBankNumberAgain = (EditText) findViewById(R.id.et_write_bank_no_again);
		userBankLayout.setOnClickListener(this);
		tv_withdrawals = (TextView) findViewById(R.id.tv_withdrawals);
		tv_withdrawals.setOnClickListener(this);

		ed_getMoney.setHint("可提现金额￥" + tiXianMoney);

	}

	private void showDialog() {
		pd = new ProgressDialog(base);
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("提交中...请稍后！");
	}

	/**
	 * Request code used to start BankActivity and matched again in onActivityResult.
	 */
	int bankRequestCode = 0;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.user_bank_layout) {
			Intent intent = new Intent(this, BankActivity.class);
			startActivityForResult(intent, bankRequestCode);
		}

		if (id == R.id.tv_withdrawals) {
			RequestParams params = new RequestParams();
			String yongHuId = MyApp.getInstance().getLoginUser().getYongHuId();
			String getMoney = ed_getMoney.getText().toString().trim();
			
			
			// 金额最多保留两位小数
			if (getMoney.contains(".")) {
				// A trailing dot gets a zero, so "12." is checked and sent as "12.0".
				if (getMoney.endsWith(".")) {
					getMoney = getMoney + "0";
				}
				// Counts the digits after the dot: for "12.345" that is (6 - 1) - 2 = 3, which is
				// more than 2, so the amount is rejected.
				if( (getMoney.length()-1) - getMoney.indexOf(".") >2){
					ToolLinlUtils.showToast(WithdrawalsActivity.this, "请输入正确的金额");
					return;
				}
				
			}

			
			String bankName = ed_bankName.getText().toString().trim();
			String bankCardNumber = ed_bankNumber.getText().toString().trim();
			String bankNumberAgain = etBankNumberAgain.getText().toString().trim();
			String accountName = ed_accountName.getText().toString().trim();

			if (null != yongHuId)
				params.put("yongHuId", yongHuId);
			// Rejects an empty amount, the exact text "0.0", or any amount above the balance; with
			// a balance of "100", an entry of "150.5" is refused.
			if (getMoney == null || TextUtils.isEmpty(getMoney) || getMoney.equals("0.0")
					|| (Double.parseDouble(getMoney) > Double.parseDouble(tiXianMoney))) {
				ToolLinlUtils.showToast(base, "请输入小于等于"+ tiXianMoney+"的提现金额");

				return;
			}
			params.put("jinQian", getMoney);
			// The literal "开户银行" is rejected, so a bank must have been chosen through BankActivity
			// for the check to pass.
			if (bankName != null && !bankName.equals("开户银行")) {
				params.put("yinHangMingCheng", bankName);
			} else {
				ToolLinlUtils.showToast(base, "请选择您提现的银行名称");
				return;
			}

			// Card numbers shorter than 8 characters are rejected.
			if (TextUtils.isEmpty(bankCardNumber) || bankCardNumber.length() < 8) {
				ToolLinlUtils.showToast(base, "请输入正确的银行卡号");
				return;
			}
			params.put("yinHangKaHao", bankCardNumber);
			
			if (TextUtils.isEmpty(bankNumberAgain)) {
				ToolLinlUtils.showToast(base, "请重新输入银行卡卡号");
				return;
				
			}else{
				// Both card entries must match exactly after trimming.
				if(!bankCardNumber.equals(bankNumberAgain)){
					ToolLinlUtils.showToast(base, "两次银行卡输入不一致，请重新输入");
					return;
					
				}
			}

			if (TextUtils.isEmpty(accountName)) {
				ToolLinlUtils.showToast(base, "请输入您的银行账户名");
				return;
			} else
				params.put("yinHangHuMing", accountName);

			// Reached only after every check above has passed and params holds all fields; any
			// earlier return leaves the dialog hidden and sends nothing.
			pd.show();

			MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/tiXian", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							pd.cancel();
							String result = new String(responseBody);

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject.optString("code");
								String message = jsonObject.optString("message");
								// On code "1" the server's message is shown, RESULT_OK is returned
								// to the caller, and the screen closes; any other code shows a
								// generic failure toast and keeps the form open.
								if (code.equals("1")) {
									ToolLinlUtils.showToast(base, message);
									setResult(RESULT_OK);
									finish();
								}else{
									ToolLinlUtils.showToast(base, "提现失败");
								}
								
							} catch (JSONException e) {

								// A body that is not valid JSON is only logged; the dialog has
								// already been cancelled and the form stays open.
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							// A network or HTTP failure only hides the dialog, so the user can tap
							// again.
							pd.cancel();
						}

					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == bankRequestCode) {

			// Puts the returned bank name into the field that the "开户银行" check in onClick reads.
			ed_bankName.setText(data.getStringExtra("SelectYinHang"));
		}

	}

}
