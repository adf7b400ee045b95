/*
 * Lets the user enter an amount and a note for a transfer to one recipient, confirm it with a
 * six-character payment password, and submit it. The recipient's id, name and avatar url and the
 * available balance arrive as intent extras. The OK button checks the amount's format and compares
 * it with the balance. It then stores the amount with two decimals in jinQian and opens the
 * password dialog. When six characters are typed, the dialog closes and getDataForNet posts the
 * transfer. The server code picks what follows: "1" opens ChatActivity and finishes this screen,
 * "-60" shows the retry dialog, "-50" shows the locked dialog, and any other code a toast.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.activity.ChatActivity;

import java.util.Locale;

/**
 * 转账详情
 */
public class TransferDetailsActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView cir_touXiang;
    private TextView tv_name;
    private EditText et_jine;
    private EditText et_addbeizhu;
    //用户Id，头像url，显示名
    private String yongHuId;
    private String touXiangUrl;
    private String xianShiMing;
    //可用金额
    private String keYongJinE;
    /**
     * Empty until onClick has validated an amount; the retry dialog and the transfer request both
     * reuse this formatted value.
     */
    private String jinQian = "";
    //输入支付密码Dialog
    private AlertDialog inputPswDialog;
    //支付密码
    private String zhiFuMiMa;
    //密码错误Dialog
    private AlertDialog pswErrorAlertDialog;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_details);
        setTitleText("转账");
        showBack(true);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        cir_touXiang = (CircleImageView) findViewById(R.id.cir_touXiang);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_jine = (EditText) findViewById(R.id.et_jine);
        et_addbeizhu = (EditText) findViewById(R.id.et_addbeizhu);
        //第一种方法，设置EditText的可输入的最长字数
        et_addbeizhu.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        //第二种方法，设置是否可以输入表情
        et_addbeizhu.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});

        yongHuId = getIntent().getStringExtra("yongHuId");
        xianShiMing = getIntent().getStringExtra("xianShiMing");
        touXiangUrl = getIntent().getStringExtra("touXiangUrl");
        // Must hold a number, because onClick parses it with Double.parseDouble to compare it with
        // the amount.
        keYongJinE = getIntent().getStringExtra("keYongJinE");

        //输入金额控制
        et_jine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Normalises the amount as it is typed: "." becomes "0.", ".5" becomes "0.5", and
                // "12.345" is cut to "12.34"; moving the selection to the end keeps the cursor
                // after the last digit.
                if (s.toString().equals(".")) {
                    et_jine.setText("0.");
                    et_jine.setSelection(et_jine.getText().length());
                } else if (s.toString().startsWith(".")) {
                    // setText runs this watcher again, but the new text no longer starts with ".",
                    // so it is not rewritten a second time.
                    et_jine.setText("0" + s);
                    et_jine.setSelection(et_jine.getText().length());
                } else {
                    if (s.toString().contains(".")) {
                        String[] str = s.toString().split("\\.");
                        // The length check is needed because "12." splits to just ["12"], since
                        // split drops trailing empty strings.
                        if (str.length > 1 && str[1].length() > 2) {
                            et_jine.setText(str[0] + "." + str[1].substring(0, 2));
                            et_jine.setSelection(et_jine.getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //设置View
        tv_name.setText(xianShiMing);
        //头像
        ImageLoader.getInstance().
                displayImage(touXiangUrl,
                        cir_touXiang,
                        ImageTools.getFadeOptions(R.drawable.icon_demo2
                                , R.drawable.icon_demo2
                                , R.drawable.icon_demo2));

    }

    /**
     * 输入支付密码Dialog
     *
     * @param first_title
     * @param second_title
     * @param change_text
     */
    private void inputPswDialog(String first_title, String second_title, String change_text) {
        // Builds a new dialog on each call and keeps it in inputPswDialog, because the close
        // button and the password watcher dismiss it through that field.
        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        View inflate = LayoutInflater.from(base).inflate(R.layout.dialog_sim_zhifu, null);
        TextView tv_first_title = (TextView) inflate.findViewById(R.id.tv_first_title);
        TextView tv_second_title = (TextView) inflate.findViewById(R.id.tv_second_title);
        TextView tv_change_text = (TextView) inflate.findViewById(R.id.tv_change_text);
        ImageView imgExit = (ImageView) inflate.findViewById(R.id.img_exit);
        PasswordInputView psw_input = (PasswordInputView) inflate.findViewById(R.id.psw_input);
        tv_first_title.setText(first_title);
        tv_second_title.setText(second_title);
        tv_change_text.setText(change_text);
        imgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPswDialog.dismiss();
            }
        });
        psw_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submission happens only when the sixth character is entered: the keyboard is
                // closed and the dialog dismissed, then the password is stored for getDataForNet.
                if (s.length() == 6) {
                    LogUtils.i("密码: ******");
                    closeSoftKey();
                    inputPswDialog.dismiss();
                    zhiFuMiMa = s.toString();
                    getDataForNet();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        builder.setView(inflate);
        builder.setCancelable(true);
        // show() both creates and displays the dialog, so the field is set before the user can tap
        // or type in it.
        inputPswDialog = builder.show();
        Window mWindow = inputPswDialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        // Keeps the soft keyboard open while the dialog is showing, so the password can be typed
        // at once.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        mWindow.setAttributes(params);
    }

    /**
     * 密码错误Dialog
     */
    private void pswErrorPswDialog(final int type) {
        // type 0 is a wrong password with a retry option; type 1 is the locked state with only a
        // confirm button.
        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        View inflate = LayoutInflater.from(base).inflate(R.layout.dialog_zhifu_error, null);
        ImageView img_icon_error = (ImageView) inflate.findViewById(R.id.img_icon_error);
        TextView tv_retry = (TextView) inflate.findViewById(R.id.tv_retry);
        TextView tv_forget_psw = (TextView) inflate.findViewById(R.id.tv_forget_psw);
        TextView tv_note = (TextView) inflate.findViewById(R.id.tv_note);

        //type为1时表示连续输错密码，支付已被锁定
        if (type == 1) {
            // In the locked state the error icon and the forgot-password link are hidden and the
            // retry button becomes a plain confirm.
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
                } else {
                    // Retry reopens the password dialog with the same amount, because jinQian
                    // keeps the value that onClick validated.
                    inputPswDialog("请输入支付密码", "向" + xianShiMing + "转账", "￥" + jinQian);
                    pswErrorAlertDialog.dismiss();
                }
            }
        });
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password link opens TestPhoneActivity and closes this dialog.
                startActivity(new Intent(base, TestPhoneActivity.class));
                pswErrorAlertDialog.dismiss();
            }
        });
        builder.setView(inflate);
        builder.setCancelable(true);
        pswErrorAlertDialog = builder.show();
    }

    /**
     * 提交转账
     */
    private void getDataForNet() {
        RequestParams mParams = new RequestParams();
        mParams.put("fromYongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        mParams.put("toYongHuId", yongHuId);
        mParams.put("zhiFuMiMa", zhiFuMiMa);
        // jinQian is already a two-decimal string such as "12.50".
        mParams.put("jinQian", jinQian);
        // The note is read from the field at submit time, so any edits made after pressing OK are
        // included.
        mParams.put("beiZhu", et_addbeizhu.getText().toString());
        showProgressDialog();
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/appZhuanZhang", mParams, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    // optString gives "" for a missing key, so a reply without a code falls
                    // through to the toast branch.
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if ("1".equals(code)) {
                        Intent intent = new Intent(base, ChatActivity.class);
                        intent.putExtra("yongHuId", yongHuId);
                        intent.putExtra("xianShiMing", xianShiMing);
                        intent.putExtra("touXiangUrl", touXiangUrl);
                        intent.putExtra("jinQian", jinQian);
                        startActivity(intent);
                        // Finishing removes this screen, so pressing back from the chat does not
                        // return to a transfer that has already been made.
                        finish();
                    } else if ("-60".equals(code)) {
                        pswErrorPswDialog(0);
                    } else if ("-50".equals(code)) {
                        pswErrorPswDialog(1);
                    } else {
                        ToolLinlUtils.showToast(base, message);
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the dismiss below still runs
                    // because it is outside the try block.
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

    @Override
    public void onClick(View v) {
        // Checks run in order and each failure returns with a toast: empty, leading ".", more than
        // two decimals, zero, then more than the balance; for example "5." becomes "5.0", passes
        // every check and is stored as "5.00".
        switch (v.getId()) {
            case R.id.btn_ok:
                //点击完成，输入密码
                String jinE = et_jine.getText().toString().trim();
                if (TextUtils.isEmpty(jinE)) {
                    ToolLinlUtils.showToast(base, "请输入金额");
                    return;
                }
                if (jinE.startsWith(".")) {
                    showToast("请输入正确的金额");
                    return;
                }
                if (jinE.endsWith(".")) {
                    // Appending "0" gives split a second part, so str[1] exists in the decimal
                    // check below.
                    jinE = jinE + "0";
                }
                if (jinE.contains(".")) {
                    String[] str = jinE.split("\\.");
                    if (str[1].length() > 2) {
                        showToast("请输入正确的金额");
                        return;
                    }
                }
                // "0", "0.0" or "0.00" all parse to zero and are rejected here.
                if (Double.parseDouble(jinE) == 0) {
                    ToolLinlUtils.showToast(base, "金额不能为0");
                    return;
                }
                if (Double.parseDouble(jinE) > Double.parseDouble(keYongJinE)) {
                    ToolLinlUtils.showToast(base, "转账金额不能大于账户余额");
                    return;
                }
                // Locale.US keeps "." as the decimal separator whatever the device locale is, so
                // 12.5 is sent as "12.50".
                this.jinQian = String.format(Locale.US, "%.2f", Double.parseDouble(jinE));
                inputPswDialog("请输入支付密码", "向" + xianShiMing + "转账", "￥" + jinQian);
                break;
        }
    }
}
