/*
 * Binds a bank card in two stages. The screen first shows only a six-digit payment password field,
 * and once six digits are typed the password is checked with the server. A success code reveals
 * the card form, and each of the two known error codes opens a dialog that offers either a retry
 * or, when payment is locked, closing the screen. The bank name comes back from BankActivity
 * through onActivityResult under request code 147, and bangding validates the form, posts it, and
 * returns RESULT_OK on success.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.BankActivity;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.talretix.onehourclassroom.view.StretchScrollView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 * 
 */
public class BindingCardActivity extends BaseActivity {
	/**
	 * Left empty because onCreate sets up all views itself after setContentView returns.
	 */
	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
	}

	private Intent intent;
	private PasswordInputView psw_input;
	private AlertDialog pswErrorAlertDialog;
	private LinearLayout ll_zhifumima;
	private StretchScrollView scrollview;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_binding_card);
		setTitleText("绑定银行卡");
		showBack(true);
		findViewById(R.id.ll_selectyinhang).setOnClickListener(this);
		findViewById(R.id.btn_bangding).setOnClickListener(this);
		ll_zhifumima=(LinearLayout) findViewById(R.id.ll_zhifumima);
		psw_input = (PasswordInputView) findViewById(R.id.psw_input);
		scrollview = (StretchScrollView) findViewById(R.id.scrollview);
		text_yinhang = (TextView) findViewById(R.id.text_yinhang);
		text_2 = (TextView) findViewById(R.id.text_2);
		editext_yinhangka = (EditText) findViewById(R.id.editext_yinhangka);
		editext_yinhangka2 = (EditText) findViewById(R.id.editext_yinhangka2);
		editext_xingming = (EditText) findViewById(R.id.editext_xingming);
		et_branch_name = (EditText) findViewById(R.id.et_branch_name);
		et_id_num = (EditText) findViewById(R.id.et_id_num);
		text_2.setText(Html.fromHtml(
				"<font  color=\"#666666\">2、只支持提现到银行借记卡,</font>" +
				"<font color=\"#fe7569\">不支持信用卡和存折</font>" +
				"<font  color=\"#8E9298\">。</font>"));
		
		// Password stage first: the card form stays hidden until the server accepts the payment
		// password.
		ll_zhifumima.setVisibility(View.VISIBLE);
		scrollview.setVisibility(View.GONE);
		psw_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The check fires on each change that leaves exactly six characters, so an edit
				// that brings the length back to six sends another request.
				if (s.length() == 6) {
					heDuiPayPsw(s.toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	/**
	 * 核对支付密码
	 */
	private void heDuiPayPsw(final String zhiFuMiMa) {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("zhiFuMiMa", zhiFuMiMa);
		LogUtils.i("核对支付密码>>>  http://203.0.113.10:8080/onehour_gateway/"
				+ "heDuiZhiFuMiMa?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/heDuiZhiFuMiMa", params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					String message = object.optString("message");
					// Code "1" means the password matched: the server's message is shown and the
					// password panel is swapped for the card form.
					if ("1".equals(code)) {//支付密码正确
						ToolLinlUtils.showToast(base, message);
						scrollview.setVisibility(View.VISIBLE);
						ll_zhifumima.setVisibility(View.GONE);
					} else if ("-60".equals(code)){
						// Code "-60" opens the retry dialog (type 0); code "-50", marked as
						// payment locked after three wrong tries, opens the locked variant (type
						// 1).
						pswErrorPswDialog(0);
					}else if ("-50".equals(code)){//密码连续错三次，现已锁定支付
						pswErrorPswDialog(1);
					}else{
						ToolLinlUtils.showToast(base, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request changes nothing, and the password field keeps its six digits.
			@Override
			public void onFail() {

			}
		});
	}
	
	/**
	 * Type 0 keeps the default layout, with retry and forgot-password options; type 1 hides the
	 * icon and the forgot option and turns retry into a confirm that closes the screen.
	 */
	private void pswErrorPswDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(base);
		View view = LayoutInflater.from(base).inflate(R.layout.dialog_zhifu_error, null);
		ImageView img_icon_error = (ImageView) view.findViewById(R.id.img_icon_error);
		TextView tv_retry = (TextView) view.findViewById(R.id.tv_retry);
		TextView tv_forget_psw = (TextView) view.findViewById(R.id.tv_forget_psw);
		TextView tv_note = (TextView) view.findViewById(R.id.tv_note);
		if (type == 1) {
			img_icon_error.setVisibility(View.GONE);
			tv_forget_psw.setVisibility(View.GONE);
			tv_retry.setText("确定");
			tv_note.setText("您连续输入3次错误密码，为了保障您的账户安全，现已锁定支付，请24小时后重试，或者联系示例客服400-000-0000。");
		}
		tv_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					pswErrorAlertDialog.dismiss();
					finish();
				}else{
					// Clearing the field lets the user type six new digits, which triggers the
					// check again.
					psw_input.setText("");
					pswErrorAlertDialog.dismiss();
				}
			}
		});
		tv_forget_psw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forgot password opens TestPhoneActivity, and this screen stays beneath it.
				startActivity(new Intent(base,TestPhoneActivity.class));
				pswErrorAlertDialog.dismiss();
			}
		});
		builder.setView(view);
		builder.setCancelable(true);
		pswErrorAlertDialog = builder.show();
	}
	private EditText editext_yinhangka2;
	private EditText editext_yinhangka;
	private TextView text_yinhang;
	private TextView text_2;
	private EditText editext_xingming;
	private EditText et_branch_name;
	private EditText et_id_num;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_selectyinhang:
			// 147 is the request code matched in onActivityResult.
			startActivityForResult(new Intent(base, BankActivity.class), 147);
			break;
		case R.id.btn_bangding:
			bangding();
			break;

		default:
			break;
		}
	}
	String yinhang;
	String xingming;
	String kahao;
	String kahao2;

	String branch_name;
	String id_num;
	/**
	 * 绑定 接口
	 */
	private void bangding() {
		kahao = editext_yinhangka.getText().toString();
		kahao2 = editext_yinhangka2.getText().toString();
		yinhang = text_yinhang.getText().toString();
		xingming = editext_xingming.getText().toString();
		branch_name = et_branch_name.getText().toString();
		id_num = et_id_num.getText().toString();
			
		// Checks run in order, and the first failure shows one toast and stops; for example, a
		// 15-digit card number passes the empty checks but fails the 16-to-19 length rule.
		if (TextUtils.isEmpty(kahao)) {
			ToolLinlUtils.showToast(base, "请输入银行卡号");
		} else if (TextUtils.isEmpty(yinhang)) {
			ToolLinlUtils.showToast(base, "请选择银行");
		} else if (TextUtils.isEmpty(xingming)) {
			ToolLinlUtils.showToast(base, "请输入开卡人姓名");
		} else if(kahao.length()<16||kahao.length()>19){
			LogUtils.i("卡号长度:"+kahao.length());
			ToolLinlUtils.showToast(base, "请输入合理的银行卡号");
		}else if(!kahao2.equals(kahao)){
			ToolLinlUtils.showToast(base, "输入的银行卡号不一致");
		}else if (TextUtils.isEmpty(branch_name)) {
			ToolLinlUtils.showToast(base, "开户支行名称不能为空");
		}else if(!ToolLinlUtils.personIdValidation(id_num)){
			ToolLinlUtils.showToast(base, "请输入合法的身份证号码");
		}else {
			showProgressDialog();
			RequestParams params = new RequestParams();
			params.put("yongHuId", MyApp.getInstance().getLoginUser()
					.getYongHuId());
			params.put("yinHangMingCheng", yinhang);
			params.put("yinHangHuMing", xingming);
			params.put("yinHangKaHao", kahao);
			// The card version number is always sent as "1".
			params.put("banBenHao", "1");//银行卡版本号
			params.put("kaiHuZhiHangMingCheng", branch_name);
			params.put("shenFenZhengHaoMa", id_num);
			CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/tianJiaYinHangKa", params,
					new CommLinUtils.HttpCallBackString() {
						@Override
						public void onOk(String result) {
							// The progress dialog is dismissed on both success and failure, before
							// the response is read.
							dismissProgressDialog();

							try {
								JSONObject obj = new JSONObject(result);
								String code = obj.optString("code");
								String message = obj.optString("message");

								// The server message is shown whatever the code, so failures are
								// reported through the same toast.
								ToolLinlUtils.showToast(base, message);

								// Only code "1" closes the screen, handing RESULT_OK with an empty
								// intent back to the caller.
								if (code.equals("1")) {
									intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}

							} catch (JSONException e) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 147:
				// A bank name returned under "SelectYinHang" fills the bank field; a missing extra
				// leaves the field unchanged.
				if (data.getStringExtra("SelectYinHang") != null) {
					text_yinhang.setText(data.getStringExtra("SelectYinHang"));
				}
				break;

			default:
				break;
			}
		}
	}

}
