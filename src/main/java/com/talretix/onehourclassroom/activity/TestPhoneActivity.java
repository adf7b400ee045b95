/*
 * Screen that confirms the logged-in user's phone by SMS code before a payment password is set.
 * onCreate shows the stored phone number masked and wires the send-code and next buttons to
 * onClick. Sending starts a 60-second countdown that blocks resending, and next posts the typed
 * code to the gateway, using the user id from MyApp's login user. A success reply carrying a token
 * opens SetPayPswActivity for a result with that token, and when that screen returns RESULT_OK
 * this one closes too.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_getAuthCode;
    private EditText et_msgCode;
    /**
     * Filled from the verification reply only when the gateway answers code "1", then handed to
     * SetPayPswActivity.
     */
    private String token = "";
    /**
     * Request code for SetPayPswActivity, matched in onActivityResult; being static, it is shared
     * by all instances.
     */
    private static int req_code = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_phone);
        setTitleText("验证手机号");
        showBack(true);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_getAuthCode = (TextView) findViewById(R.id.tv_getAuthCode);
        et_msgCode = (EditText) findViewById(R.id.et_msgCode);
        tv_getAuthCode.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        String phone = MyApp.getInstance().getLoginUser().getDianHua();
        // Keeps the first three and last four digits and stars the rest, e.g. 13812345678 shows as
        // 138****5678.
        tv_title.setText("绑定银行卡需要短信确认,验证码已发送至手机:" + phone.subSequence(0, 3) + "****" + phone.subSequence(phone.length() - 4, phone.length()) + ",请按提示操作。");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the screen started with req_code closes this one; any other
        // result leaves the user here to try again.
        if (requestCode == req_code && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_getAuthCode:
                getVerCode();
                break;
            case R.id.btn_next:
                // An empty code is rejected locally with a toast, so no request is sent.
                if (TextUtils.isEmpty(et_msgCode.getText().toString())) {
                    ToolLinlUtils.showToast(base, "请输入手机验证码");
                } else {
                    testYanZhengMa();
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        // The timer starts before the request is sent, so the button is disabled from the first
        // tick whatever the request's outcome.
        countDownTimer.start();

        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());

        LogUtils.i("手机找回密码获取验证码>>>  http://203.0.113.10:8080/onehour_gateway/shouJiZhaoHuiZhiFuMiMaHuoQuYanZhengMa?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId());

        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shouJiZhaoHuiZhiFuMiMaHuoQuYanZhengMa", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    // Whatever the gateway answers, its message is shown as a toast; the reply
                    // code is not checked on this path.
                    String code = object.optString("code");
                    String message = object.optString("message");
                    ToolLinlUtils.showToast(base, message);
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
     * Runs 60000 ms in steps of 1000 ms. Each tick shows the whole seconds left, truncated, e.g.
     * 59990 ms left shows 59, and keeps the button disabled and dimmed until onFinish restores its
     * label, colour and clicks.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            int k = (int) (l / 1000);
            tv_getAuthCode.setText("" + k);
            tv_getAuthCode.setEnabled(false);
            tv_getAuthCode.setTextColor(getResources().getColor(R.color.wirte_80));
        }

        @Override
        public void onFinish() {
            tv_getAuthCode.setText("重新获取");
            tv_getAuthCode.setTextColor(getResources().getColor(R.color.wirte));
            tv_getAuthCode.setEnabled(true);
        }
    };


    /**
     * 验证验证码
     */
    private void testYanZhengMa() {
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        params.put("yanZhengMa", et_msgCode.getText().toString());

        LogUtils.i("验证手机验证码>>>  http://203.0.113.10:8080/onehour_gateway/yanZhengShouJiZhaoHuiZhiFuMiMaYanZhengMa?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId());

        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/yanZhengShouJiZhaoHuiZhiFuMiMaYanZhengMa", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    ToolLinlUtils.showToast(base, message);
                    // Only code "1" counts as success; any other code leaves just the toast with
                    // the gateway's message.
                    if ("1".equals(code)) {
                        token = object.optString("token");
                        // Logs whether a token arrived, never its value.
                        LogUtils.i("token>>  " + (TextUtils.isEmpty(token) ? "empty" : "received"));
                        if (!TextUtils.isEmpty(token)) {
                            Intent intent = new Intent(base, SetPayPswActivity.class);
                            // The "first" flag and the token travel as extras;
                            // startActivityForResult lets onActivityResult close this screen once
                            // the password is set.
                            intent.putExtra("first", true);
                            intent.putExtra("token", token);
                            startActivityForResult(intent, req_code);
                        } else {
                            // A success code with an empty token is treated as a wrong code.
                            ToolLinlUtils.showToast(base, "验证码不正确");
                        }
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
