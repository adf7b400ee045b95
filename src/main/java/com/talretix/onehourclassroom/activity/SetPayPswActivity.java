/*
 * Runs a three-step payment-password screen driven by the `step` field, with one password input
 * and one submit button. Step 0 checks the old password with the server, step 1 captures a new one
 * and step 2 confirms it. The final submit goes to one of three endpoints, chosen by the `first`
 * extra and the `token` extra. Each request callback parses a JSON body whose `code` is "1" on
 * success. On success the screen closes; on failure it returns to step 1 with the input cleared.
 * The back arrow and the abandon dialog share `step` to decide whether to ask before leaving.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.interfaces.OnTitleBack;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPswActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_tijiao;
	private TextView tv_title;
	private PasswordInputView psw_input;
	/**
	 * Read from the "first" intent extra. When true, the old-password check is skipped and the
	 * final submit sets a password instead of changing one.
	 */
	private boolean first = false;
	private String newPsw;
	/**
	 * Filled only at step 0, so it stays null in first mode; that mode never reads it.
	 */
	private String oldPsw;
	private String newPsw2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_set_paypsw);
		setTitleText("修改支付密码");
		showBack(true);
		setOnTitleBack(new OnTitleBack() {
			@Override
			public void back() {
				// Once the user is past the old-password check, or is in first mode (which starts
				// at step 1), leaving asks for confirmation through creatDialog.
				if(step==1||step==2){
					creatDialog();
				}else if(step==0){
					finish();
				}
			}
		});
		psw_input = (PasswordInputView) findViewById(R.id.psw_input);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_tijiao = (Button) findViewById(R.id.btn_tijiao);
		btn_tijiao.setOnClickListener(this);
		first = getIntent().getBooleanExtra("first", false);
		// The token may be null if the extra is absent; TextUtils.isEmpty treats null and "" alike
		// when it is checked at step 2.
		token = getIntent().getStringExtra("token");
		if(first){
			psw_input.setText("");
			setTitleText("设置支付密码");
			tv_title.setText("请设置示例移动钱包支付密码，建议勿与银行卡取款密码相同");
			// First mode starts here directly, so heDuiPayPsw is never called and the button keeps
			// its initial label.
			step = 1;
		}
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
		case R.id.btn_tijiao:
			switch (step) {
			case 0:
				oldPsw = psw_input.getText().toString();
				// Only inputs shorter than six characters are rejected. For example, "12345" shows
				// a toast and leaves step at 0 with no request sent.
				if (oldPsw.length() < 6) {
					ToolLinlUtils.showToast(base, "请输入6位数密码");
				} else {
					heDuiPayPsw(oldPsw);
				}
				break;
			case 1:
				newPsw = psw_input.getText().toString();
				if (newPsw.length() < 6) {
					ToolLinlUtils.showToast(base, "请输入6位数新密码");
				} else {
					// The field is cleared before moving to step 2, so the confirmation has to be
					// typed again rather than reused.
					psw_input.setText("");
					tv_title.setText("请再次填写以确认密码");
					step = 2;
					btn_tijiao.setText("完成");
				}
				break;
			case 2:
				newPsw2 = psw_input.getText().toString();
				if (newPsw2.length() < 6) {
					ToolLinlUtils.showToast(base, "请输入6位数新密码");
				} else if(!newPsw.equals(newPsw2)){
					ToolLinlUtils.showToast(base, "两次密码输入不一致");
					// On a mismatch the user goes back to step 1 and the button label reverts. The
					// next step-1 submit overwrites newPsw.
					step = 1;
					psw_input.setText("");
					tv_title.setText("请设置示例移动钱包支付密码，建议勿与银行卡取款密码相同");
					btn_tijiao.setText("提交");
				}else{
					// Choice of endpoint: first mode with no token sets a password, first mode
					// with a token resets it through the token endpoint, and otherwise the old and
					// new passwords are sent as a change.
					if(first){
						if(TextUtils.isEmpty(token)){
							setPayPsw(newPsw);
						}else{
							getPsw(newPsw, token);
						}
					}else{
						xiuGaiPayPsw(oldPsw, newPsw);
					}
				}
				break;
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Sends the new password with the token and user id. On code "1" it returns RESULT_OK to the
	 * caller and closes; any other code shows the server message and restarts at step 1.
	 */
	private void getPsw(String xinZhiFuMiMa,String token) {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("token", token); 
		params.put("xinZhiFuMiMa", xinZhiFuMiMa);
		LogUtils.i("手机找回支付密码>>>  http://203.0.113.10:8080/onehour_gateway/shouJiZhaoHuiZhiFuMiMaTwo?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId()+"&token=******&xinZhiFuMiMa=******");
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shouJiZhaoHuiZhiFuMiMaTwo", params,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("code");
							String message = object.optString("message");
							if ("1".equals(code)) {
								ToolLinlUtils.showToast(base, message);
								setResult(RESULT_OK);
								finish();
							} else {
								ToolLinlUtils.showToast(base, message);
								step = 1;
								psw_input.setText("");
								tv_title.setText("请设置示例移动钱包支付密码，建议勿与银行卡取款密码相同");
								btn_tijiao.setText("提交");
							}
						} catch (JSONException e) {
							// A body that is not JSON only prints the stack trace and leaves the
							// screen and step unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onFail() {
					}
				});
	}

	/**
	 * Sets a first-time payment password for the logged-in user. Success also raises the static
	 * mimaOk flag on TalreTixWalletActivity before closing.
	 */
	private void setPayPsw(String zhiFuMiMa) {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("zhiFuMiMa", zhiFuMiMa);
		LogUtils.i("设置支付密码>>>  http://203.0.113.10:8080/onehour_gateway/sheZhiZhiFuMiMa?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId()+"&zhiFuMiMa=******");
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/sheZhiZhiFuMiMa", params,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("code");
							String message = object.optString("message");
							if ("1".equals(code)) {
								ToolLinlUtils.showToast(base, message);
								TalreTixWalletActivity.mimaOk = true;
								finish();
							} else {
								ToolLinlUtils.showToast(base, message);
								step = 1;
								psw_input.setText("");
								tv_title.setText("请设置示例移动钱包支付密码，建议勿与银行卡取款密码相同");
								btn_tijiao.setText("提交");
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

	/**
	 * Sends the password verified at step 0 together with the confirmed new one. Success closes
	 * without setting a result.
	 */
	private void xiuGaiPayPsw(String jiuZhiFuMiMa,String xinZhiFuMiMa) {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("jiuZhiFuMiMa", jiuZhiFuMiMa);
		params.put("xinZhiFuMiMa", xinZhiFuMiMa);
		LogUtils.i("修改支付密码>>>  http://203.0.113.10:8080/onehour_gateway/xiuGaiZhiFuMiMa?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId()+"&jiuZhiFuMiMa=******&xinZhiFuMiMa=******");
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/xiuGaiZhiFuMiMa", params,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("code");
							String message = object.optString("message");
							if ("1".equals(code)) {
								ToolLinlUtils.showToast(base,message);
								finish();
							}else{
								ToolLinlUtils.showToast(base, message);
								step = 1;
								psw_input.setText("");
								tv_title.setText("请设置示例移动钱包支付密码，建议勿与银行卡取款密码相同");
								btn_tijiao.setText("提交");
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

	/**
	 * Checks the entered old password. On code "1" it clears the field, retitles the screen and
	 * moves to step 1 without a toast; any other code shows the message and stays at step 0.
	 */
	private void heDuiPayPsw(String zhiFuMiMa) {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("zhiFuMiMa", zhiFuMiMa);
		LogUtils.i("核对支付密码>>>  http://203.0.113.10:8080/onehour_gateway/heDuiZhiFuMiMa?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId()+"&zhiFuMiMa=******");
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/heDuiZhiFuMiMa", params,
				new CommLinUtils.HttpCallBackString() {

					@Override
					public void onOk(String result) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.optString("code");
							String message = object.optString("message");
							if ("1".equals(code)) {
								psw_input.setText("");
								setTitleText("设置支付密码");
								tv_title.setText("请设置示例移动钱包支付密码，建议勿与银行卡取款密码相同");
								step = 1;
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
	/**
	 * Holds the most recently shown abandon dialog so that its button listeners can dismiss it.
	 */
	private AlertDialog alertDialog;
	private void creatDialog() {
		  // Each call builds and shows a new dialog; the cancel button just dismisses it, and the
		  // confirm button dismisses it and finishes the activity.
		  AlertDialog.Builder builder = new AlertDialog.Builder(base,AlertDialog.THEME_HOLO_LIGHT);
		  View view = LayoutInflater.from(base).inflate(R.layout.dialog_del_friend, null);
		  builder.setView(view);
		  TextView dialog_del_friend_title = (TextView) view.findViewById(R.id.dialog_del_friend_title);
		  TextView dialog_fbcg_cancel = (TextView) view.findViewById(R.id.dialog_del_friend_cancel);
		  TextView dialog_fbcg_sure = (TextView) view.findViewById(R.id.dialog_del_friend_sure);
		  dialog_del_friend_title.setText("是否放弃修改支付密码？");
		  dialog_fbcg_cancel.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
		    alertDialog.dismiss();
		   }
		  });
		  dialog_fbcg_sure.setOnClickListener(new View.OnClickListener() {
		   
		   @Override
		   public void onClick(View v) {
		    alertDialog.dismiss();
		    SetPayPswActivity.this.finish();
		   }
		  });
		  // Assigned as the dialog is shown, so the field is set before either button can be
		  // tapped.
		  alertDialog=builder.show();
	}
	// 0: verify the old password, 1: enter the new password, 2: confirm the new password
	private int step = 0;
	/**
	 * Reset token from the intent. Only its emptiness and its use in getPsw matter here.
	 */
	private String token;

}
