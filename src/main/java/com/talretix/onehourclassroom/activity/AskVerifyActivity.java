/*
 * Lets the user edit a verification message and send it to one of two gateway endpoints. Which
 * endpoint is used depends on whether beiShenQingRenYongHuId arrived in the launching intent.
 * initView reads the intent extras and prefills the text field, and the send action calls either
 * addFriend or getDataForNet. When the response code is "1", both show a non-cancelable dialog and
 * post a delayed message to handler, which dismisses the dialog and finishes with RESULT_OK.
 * onDestroy clears handler so that a pending or late success no longer finishes the screen.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求验证
 */
public class AskVerifyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Phone number from the intent; it is sent with an invitation and returned to the caller when
     * an invitation succeeds.
     */
    private String shouJiHaoMa;

    private View title_bar;
    private TextView tv_action;
    private TextView tv_back_title;
    private TextView tv_title;

    private EditText et_verify_content;
    private RelativeLayout rl_delete_content;

    /**
     * Built on the first success and reused afterwards; handler dismisses it before finishing.
     */
    private AlertDialog yiYuDingAlertDialog;
    private Message msg;
    /**
     * Only what values 1 and 2 finish the screen; any other message just dismisses the dialog.
     * Value 1 also returns shouJiHaoMa to the caller as an extra.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog exists only after a success response has called showYiYuDingDialog, hence
            // the null check.
            if (yiYuDingAlertDialog != null) {
                yiYuDingAlertDialog.dismiss();
            }

            //邀请好友返回
            if (msg.what == 1) {
                setResult(RESULT_OK,new Intent().putExtra("shouJiHaoMa", shouJiHaoMa));
                finish();
                //添加好友返回
            }else if (msg.what == 2) {
                setResult(RESULT_OK);
                finish();
            }
        }
    };
    private String neiRong;
    private String beiShenQingRenYongHuId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_verify);
        showBaseUpBar(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            // Passing null drops every pending message, so a delayed finish posted just before
            // destruction never runs.
            handler.removeCallbacksAndMessages(null);
            // Nulling the field makes the onOk callbacks skip posting if a response arrives after
            // the activity is destroyed.
            handler = null;
        }
    }

    @Override
    protected void initView() {
        title_bar = findViewById(R.id.title_bar);
        title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
        tv_back_title = (TextView) title_bar.findViewById(R.id.tv_back_title);
        tv_back_title.setText("取消");

        tv_action = (TextView) title_bar.findViewById(R.id.tv_action);
        tv_action.setText("发送");
        tv_action.setOnClickListener(this);

        tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
        tv_title.setText("邀请验证");

        et_verify_content = (EditText) findViewById(R.id.et_verify_content);
        rl_delete_content = (RelativeLayout) findViewById(R.id.rl_delete_content);
        rl_delete_content.setOnClickListener(this);

        et_verify_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is visible only while the field has text. Clearing through
                // rl_delete_content sets the text to "", which fires this callback with length 0
                // and hides the button.
                if (s.length() > 0) {
                    rl_delete_content.setVisibility(View.VISIBLE);
                } else {
                    rl_delete_content.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        shouJiHaoMa = getIntent().getStringExtra("shouJiHaoMa");
        // A passed neiRong takes precedence over the generated greeting below.
        neiRong = getIntent().getStringExtra("neiRong");//可能为空
        beiShenQingRenYongHuId = getIntent().getStringExtra("beiShenQingRenYongHuId");

        if (neiRong != null) {
            et_verify_content.setText(neiRong);
            et_verify_content.setSelection(neiRong.length());
            rl_delete_content.setVisibility(View.VISIBLE);
        }else if (!TextUtils.isEmpty(beiShenQingRenYongHuId)) {
            String zhenShiXingMin = MyApp.getInstance().getLoginUser().getZhenShiXingMin();
            // Falls back to getNiCheng when zhenShiXingMin is null or empty.
            neiRong = "我是"+(TextUtils.isEmpty(zhenShiXingMin)?MyApp.getInstance().getLoginUser().getNiCheng():zhenShiXingMin);
            et_verify_content.setText(neiRong);
            et_verify_content.setSelection(neiRong.length());
            rl_delete_content.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_action:
                //添加好友还是邀请
                if (!TextUtils.isEmpty(beiShenQingRenYongHuId)) {
                    addFriend();
                }else {//邀请
                    getDataForNet();
                }

                break;
            case R.id.rl_delete_content:
                // Setting empty text also hides this button through the TextWatcher.
                et_verify_content.setText("");
                break;
        }

    }


    /**
     * 发送邀请
     */
    private void getDataForNet() {
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());//当前用户id
        params.put("shouJiHaoMa", shouJiHaoMa);
        // Empty content is replaced by a single space, so yaoQingNeiRong is never sent empty.
        if (TextUtils.isEmpty(et_verify_content.getText().toString()))
            params.put("yaoQingNeiRong", " ");
        else
            params.put("yaoQingNeiRong", et_verify_content.getText().toString());

        // The progress dialog is dismissed in onFail and at the end of onOk, including after a
        // JSONException.
        showProgressDialog();
        LogUtil.i("URL_YAOQINGSHOUJILIANXIREN>>>>    http://203.0.113.1:8080/onehour_gateway/yaoQingShouJiLianXiRen?yongHuId="+ MyApp.getInstance().getLoginUser().getYongHuId()+"&shouJiHaoMa="+shouJiHaoMa+"&yaoQingNeiRong="+et_verify_content.getText().toString());
        CommLinUtils.startHttp(base, "http://203.0.113.1:8080/onehour_gateway/yaoQingShouJiLianXiRen", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns "" when code is missing, so a missing code goes to the
                    // toast branch rather than throwing.
                    if (jsonObject.optString("code").equals("1")) {

                        showYiYuDingDialog();

                        msg = Message.obtain();
                        msg.what = 1;
                        // handler is cleared once the activity is destroyed
                        if (handler != null) {
                            // The 2000 ms delay keeps the confirmation dialog on screen for about
                            // two seconds before handler finishes with what 1.
                            handler.sendMessageDelayed(msg, 2000);
                        }
                    } else {
                        ToolLinlUtils.showToast(base, jsonObject.optString("message"));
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


    /**
     * 申请添加好友网络上传
     */
    private void addFriend() {
        RequestParams params = new RequestParams();
        params.put("shenQingRenYongHuId", MyApp.getInstance().getLoginUser().getYongHuId());//当前用户id

        params.put("beiShenQingRenYongHuId", beiShenQingRenYongHuId);//传递的参数
        // Unlike the invitation path, the content is sent as typed, even when it is empty.
        params.put("neiRong", et_verify_content.getText().toString());//验证内容

        showProgressDialog();
        LogUtil.i(">>>URL_SHENQINGJIAWEIHAOYOU   http://203.0.113.1:8080/onehour_gateway/shenQingJiaWeiHaoYou?shenQingRenYongHuId="+
                MyApp.getInstance().getLoginUser().getYongHuId() +"&beiShenQingRenYongHuId="+beiShenQingRenYongHuId);
        CommLinUtils.startHttp(base, "http://203.0.113.1:8080/onehour_gateway/shenQingJiaWeiHaoYou", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Comparing from the literal side means a missing code ("" from optString)
                    // shows the server message instead.
                    if ("1".equals(code)) {
                        showYiYuDingDialog();
                        msg = Message.obtain();
                        msg.what = 2;
                        if (handler != null) {
                            // Same two-second delay as the invitation path, but what 2 finishes
                            // without returning extras.
                            handler.sendMessageDelayed(msg,2000);
                        }
                    } else {
                        ToolLinlUtils.showToast(base,message);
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





    /**
     * 已发送对话框
     */
    private void showYiYuDingDialog() {
        // The dialog and its layout are built only once; on later calls only the final show runs,
        // reusing the same instance.
        if (yiYuDingAlertDialog == null) {
            yiYuDingAlertDialog = new AlertDialog.Builder(base).create();

            View view = LayoutInflater.from(base).inflate(R.layout.dialog_yiyuding, null);

            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_content.setText("好友请求已发送");

            // Non-cancelable, so the back key cannot close it; only handler dismisses it.
            yiYuDingAlertDialog.setCancelable(false);
            yiYuDingAlertDialog.show();
            // show runs before getWindow().setContentView, so the inflated layout replaces the
            // content of the already created dialog window.
            yiYuDingAlertDialog.getWindow().setContentView(view);
        }
        // On the first call the dialog is already showing from the line above; on later calls this
        // redisplays the reused dialog.
        yiYuDingAlertDialog.show();
    }
}
