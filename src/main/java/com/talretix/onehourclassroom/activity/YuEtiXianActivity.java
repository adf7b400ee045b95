/*
 * Withdrawal screen that loads the user's saved debit card from the server, lets the user bind or
 * pick a card through child screens, and checks an entered amount before asking for a 6-digit
 * payment password. The calls run in a fixed order: tixian validates and formats the amount,
 * inputPswDialog collects the password, heDuiPayPsw has the server check it, and only on success
 * does tiXianToNet submit the withdrawal. The card fields are shared state, filled by getNetData
 * or onActivityResult and read by tixian and tiXianToNet. jinQian carries the formatted amount
 * from tixian through the password check to the submission.
 */
package com.talretix.onehourclassroom.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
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
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.PasswordInputView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class YuEtiXianActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused for every screen this activity launches: the bind and select card screens and the
     * detail screen after a successful withdrawal.
     */
    private Intent intent;

    private TextView tv_yinhang;

    private EditText et_tixianjine;

    /**
     * Card details stay "" until a card is loaded or chosen; tixian refuses to continue while any
     * of these six is empty.
     */
    private String yinHangKaMingCheng = "";
    private String yinHangKaHuMing = "";
    private String yinHangKaHao = "";
    private String yongHuYinHangKaId = "";
    private String kaiHuZhiHangMingCheng = "";
    private String shenFenZhengHaoMa = "";
    /**
     * Holds the last parsed card-query response; its values are copied into the fields above only
     * when it carries a non-empty card number.
     */
    private TiXianChuXuKa tiXianChuXuKa;

    /**
     * Submission progress dialog, created lazily by showDialog_tixian and set back to null by
     * dismissDialog_tixian, so each submission builds a new one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Available balance passed in by the launching screen, shown in the amount hint and used by
     * tixian as the upper limit.
     */
    private String keYongYuE;
    /**
     * Amount formatted with two decimals by tixian; the password-check callback reads it to submit
     * or to reopen the password dialog.
     */
    private String jinQian;
    private String zongJinE;
    private Spanned text;
    /**
     * Both dialogs are kept in fields so their inner listeners can dismiss them after
     * builder.show() has returned them.
     */
    private AlertDialog inputPswAlertDialog;
    private AlertDialog pswErrorAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuetixian);
        setTitleText("提现");
        showBack(true);
        tv_yinhang = (TextView) findViewById(R.id.tv_yinhang);
        et_tixianjine = (EditText) findViewById(R.id.et_tixianjine);

        findViewById(R.id.ll_chuxuka).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        // Both amounts arrive as strings from the launching intent and may be null if the extras
        // are absent.
        zongJinE = getIntent().getStringExtra("zongJinE");
        keYongYuE = getIntent().getStringExtra("keYongYuE");

        et_tixianjine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Normalises input as it is typed: "." becomes "0.", ".5" becomes "0.5", and
                // "3.456" is cut to "3.45". Each setText fires this watcher again, but the
                // rewritten text falls through every branch, so it does not loop. The cursor is
                // moved to the end because setText resets the selection.
                if (s.toString().equals(".")) {   //只输入了.
                    et_tixianjine.setText("0.");
                    et_tixianjine.setSelection(et_tixianjine.getText().length());
                } else if (s.toString().startsWith(".")) {    //以.开头
                    et_tixianjine.setText("0" + s);
                    et_tixianjine.setSelection(et_tixianjine.getText().length());
                } else if (s.toString().contains(".")) {          //包含. 小数点后最多保留两位
                    // split drops trailing empty strings, so "12." yields one part and is left
                    // alone until more digits follow.
                    String[] str = s.toString().split("\\.");
                    if (str.length > 1) {
                        if (str[1].length() > 2) {
                            et_tixianjine.setText(str[0] + "." + str[1].substring(0, 2));
                            et_tixianjine.setSelection(et_tixianjine.getText().length());
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Falls back to "0" in the hint when no balance extra was passed.
        et_tixianjine.setHint("当前金额" + (keYongYuE == null ? "0" : keYongYuE));


        // The card is fetched once here and again only after the bind or select screens return
        // with a refetch request.
        getNetData();

    }

    /**
     * @param first_title  标题
     * @param second_title 副标题
     * @param change_text  金额
     */
    private void inputPswDialog(String first_title, String second_title, String change_text) {
        // Shows a password dialog titled with the given texts and the amount. When six characters
        // have been typed, it closes the keyboard, dismisses itself and passes the digits to
        // heDuiPayPsw.
        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        View view = LayoutInflater.from(base).inflate(R.layout.dialog_sim_zhifu, null);
        TextView tv_first_title = (TextView) view.findViewById(R.id.tv_first_title);
        TextView tv_second_title = (TextView) view.findViewById(R.id.tv_second_title);
        TextView tv_change_text = (TextView) view.findViewById(R.id.tv_change_text);
        ImageView imgExit = (ImageView) view.findViewById(R.id.img_exit);
        final PasswordInputView psw_input = (PasswordInputView) view.findViewById(R.id.psw_input);
        tv_first_title.setText(first_title);
        tv_second_title.setText(second_title);
        tv_change_text.setText(change_text);


        imgExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //退出对话框
                inputPswAlertDialog.dismiss();
            }
        });

        // Only the change to exactly six characters triggers the check, so one typed sequence
        // sends one request.
        psw_input.addTextChangedListener(new TextWatcher() {
            // 输入框内容变更时回调
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入满6位时隐藏键盘并核对密码
                if (s.length() == 6) {

                    LogUtils.i("密码输入完成");


                    //关闭软键盘
                    closeSoftKey();

                    inputPswAlertDialog.dismiss();

                    //核对密码
                    heDuiPayPsw(s.toString());

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        builder.setView(view);
        builder.setCancelable(true);
        // The dialog must be stored before the user can type, because the exit and password
        // listeners dismiss it through this field.
        inputPswAlertDialog = builder.show();
        Window window = inputPswAlertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Forces the soft keyboard open so the password can be typed at once.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        window.setAttributes(params);
    }

    /**
     * 密码错误弹出的对话框
     * 0-密码错误，可重新输入
     * 1-已锁定支付
     */
    private void pswErrorPswDialog(final int type, final String jinE) {
        AlertDialog.Builder builder = new AlertDialog.Builder(base);
        View view = LayoutInflater.from(base).inflate(R.layout.dialog_zhifu_error, null);
        ImageView img_icon_error = (ImageView) view.findViewById(R.id.img_icon_error);
        TextView tv_retry = (TextView) view.findViewById(R.id.tv_retry);
        TextView tv_forget_psw = (TextView) view.findViewById(R.id.tv_forget_psw);
        TextView tv_note = (TextView) view.findViewById(R.id.tv_note);

        //支付已锁定
        if (type == 1) {
            img_icon_error.setVisibility(View.GONE);
            tv_forget_psw.setVisibility(View.GONE);
            tv_retry.setText("确定");
            tv_note.setText("您连续输入3次错误密码，为了保障您的账户安全，现已锁定支付，请24小时后重试，或者联系星云客服400-000-0000。");
        }

        tv_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For type 0 the retry button opens a new password dialog with the same amount
                // before closing this one.
                if (type == 1) {
                    //退出对话框
                    pswErrorAlertDialog.dismiss();
                } else {
                    //重新输入密码
                    inputPswDialog("请输入支付密码", "提现", "￥" + jinE);
                    pswErrorAlertDialog.dismiss();
                }
            }
        });
        // The forgot-password link opens the phone verification screen and closes this dialog.
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //忘记密码，跳转到验证界面
                startActivity(new Intent(base, TestPhoneActivity.class));
                pswErrorAlertDialog.dismiss();

            }
        });

        builder.setView(view);
        builder.setCancelable(true);
        pswErrorAlertDialog = builder.show();
    }


    /**
     * Shows the shared progress indicator, posts the user id and parses the response into
     * TiXianChuXuKa.
     */
    private void getNetData() {
        showProgressDialog();

        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/huoQuTiXianChuXuKa", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                dismissProgressDialog();
                if (result != null && !TextUtils.isEmpty(result)) {

                    tiXianChuXuKa = GsonUtils.json2Bean(result, TiXianChuXuKa.class);
                    // Only code "1" is handled. With no card id, the label prompts the user to add
                    // a card and the fields keep their values. A card id with an empty number
                    // changes nothing.
                    if (tiXianChuXuKa.code.equals("1")) {

                        if (tiXianChuXuKa.yongHuYinHangKaId == null) {
                            tv_yinhang.setText("添加储蓄卡");
                        } else {
                            if (tiXianChuXuKa.yinHangKaHao == null
                                    || TextUtils.isEmpty(tiXianChuXuKa.yinHangKaHao)) {
                            } else {

                                yongHuYinHangKaId = tiXianChuXuKa.yongHuYinHangKaId;
                                yinHangKaMingCheng = tiXianChuXuKa.yinHangKaLeiXing;
                                yinHangKaHuMing = tiXianChuXuKa.yinHangKaHuMing;
                                yinHangKaHao = tiXianChuXuKa.yinHangKaHao;
                                kaiHuZhiHangMingCheng = tiXianChuXuKa.kaiHuZhiHangMingCheng;
                                shenFenZhengHaoMa = tiXianChuXuKa.shenFenZhengHaoMa;

                                // The label shows the card type and the last four digits, e.g.
                                // number "1234567890123456" gives "(3456)".
                                int yinHangKaHaoNum = tiXianChuXuKa.yinHangKaHao.length();
                                String yinHangKaHaoWeiShu = tiXianChuXuKa.yinHangKaHao.substring(yinHangKaHaoNum - 4, yinHangKaHaoNum);
                                tv_yinhang.setText(tiXianChuXuKa.yinHangKaLeiXing + "(" + yinHangKaHaoWeiShu + ")");
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail() {
                // On failure only the indicator is hidden; the card fields and label stay as they
                // were.
                dismissProgressDialog();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 37 comes from the bind screen, opened when no card id is set; a successful bind
        // triggers a fresh fetch.
        if (resultCode == Activity.RESULT_OK && requestCode == 37) {
            getNetData();

        } else if (resultCode == Activity.RESULT_OK && requestCode == 38) {
            if (data.getIntExtra("type", 0) == 0) {
                tv_yinhang.setText("添加储蓄卡");
                yinHangKaHao = "";
                yinHangKaHuMing = "";
                yinHangKaMingCheng = "";
                yongHuYinHangKaId = "";
                kaiHuZhiHangMingCheng = "";
                shenFenZhengHaoMa = "";
            } else if (data.getIntExtra("type", 0) == 1) {
                getNetData();
            } else if (data.getIntExtra("type", 0) == 2) {
                yinHangKaHao = data.getStringExtra("yinHangKaHao");
                yinHangKaMingCheng = data.getStringExtra("yinHangKaMingCheng");
                yinHangKaHuMing = data.getStringExtra("yinHangKaHuMing");
                yongHuYinHangKaId = data.getStringExtra("yongHuYinHangKaId");
                kaiHuZhiHangMingCheng = data.getStringExtra("kaiHuZhiHangMingCheng");
                shenFenZhengHaoMa = data.getStringExtra("shenFenZhengHaoMa");
                tv_yinhang.setText(data.getStringExtra("yinHangKaMingCheng") + "("
                        + yinHangKaHao.substring(yinHangKaHao.length() - 4, yinHangKaHao.length()) + ")");
            }
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }


    /**
     * Checks the amount and the card in order, showing a toast and stopping at the first failure;
     * if all pass, it opens the password dialog.
     */
    private void tixian() {
        String jinE = et_tixianjine.getText().toString();
        if (TextUtils.isEmpty(jinE)) {
            ToolLinlUtils.showToast(base, "请输入提现金额");
        } else if (jinE.startsWith(".")) {
            showToast("请输入正确的金额");
        } else {
            // A trailing dot is padded, so "12." becomes "12.0" and parses.
            if (jinE.endsWith(".")) {
                jinE = jinE + 0;
            }
            // Any amount equal to zero, such as "0.00", is rejected.
            if (Double.parseDouble(jinE) == 0) {
                ToolLinlUtils.showToast(base, "金额不能为0");
            } else {
                // Repeats the two-decimal rule from the text watcher; str[1] exists here because a
                // trailing dot was already padded.
                if (jinE.contains(".")) {
                    String[] str = jinE.split("\\.");
                    if (str[1].length() > 2 || jinE.startsWith(".")) {
                        ToolLinlUtils.showToast(base, "请输入正确的金额");
                        return;
                    }

                    if (jinE.endsWith(".")) {
                        jinE = jinE + 0;
                    }
                }
                // All six card fields must be non-empty, because tiXianToNet sends each of them.
                if (TextUtils.isEmpty(yinHangKaMingCheng) ||
                        TextUtils.isEmpty(yinHangKaHuMing) || TextUtils.isEmpty(yinHangKaHao) ||
                        TextUtils.isEmpty(yongHuYinHangKaId) || TextUtils.isEmpty(kaiHuZhiHangMingCheng) ||
                        TextUtils.isEmpty(shenFenZhengHaoMa)) {
                    ToolLinlUtils.showToast(base, "请选择储蓄卡");
                } else {
                    // Compared as floats, e.g. a balance of "100.00" and input "100.5" gives the
                    // over-limit toast.
                    float keYongJinE = Float.parseFloat(keYongYuE);
                    float tiXianJinE = Float.parseFloat(jinE);
                    if (tiXianJinE > keYongJinE) {
                        ToolLinlUtils.showToast(base, "提现金额不能超过可提现金额");
                    } else {
                        // Locale.US keeps "." as the decimal separator on any device locale;
                        // "12.5" becomes "12.50".
                        jinQian = String.format(Locale.US, "%.2f", Float.parseFloat(jinE));
                        inputPswDialog("请输入支付密码", "提现", "￥" + jinQian);
                    }
                }
            }
        }

    }


    @Override
    public void onClick(View v) {
        // The next button runs validation; the card row opens the bind or select screen.
        switch (v.getId()) {
            case R.id.btn_next:

                tixian();

                break;
            case R.id.ll_chuxuka:
                // With no card id the bind screen opens under request 37; otherwise the select
                // screen opens under request 38 with the current id.
                if (TextUtils.isEmpty(yongHuYinHangKaId)) {
                    intent = new Intent(base, BindingCardActivity.class);
                    intent.putExtra("yongHuYinHangKaId", yongHuYinHangKaId);
                    startActivityForResult(intent, 37);
                } else {
                    intent = new Intent(base, SelectCardActivity.class);
                    intent.putExtra("yongHuYinHangKaId", yongHuYinHangKaId);
                    startActivityForResult(intent, 38);
                }
                break;
        }
    }

    /**
     * 核对密码
     */
    private void heDuiPayPsw(String zhiFuMiMa) {
        // Posts the user id and password. Code "1" submits jinQian, "-60" offers a retry, "-50"
        // shows the locked dialog, and any other code shows the server message. Parse errors and
        // request failures show nothing.
        RequestParams params = new RequestParams();

        params.put("yongHuId", (MyApp.getInstance().getLoginUser().getYongHuId()));//用户id
        params.put("zhiFuMiMa", zhiFuMiMa);//支付密码
        LogUtils.i("核对支付密码>>>  " + "http://203.0.113.10:8080/onehour_gateway/heDuiZhiFuMiMa?yongHuId=" + (MyApp.getInstance().getLoginUser().getYongHuId()));

        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/heDuiZhiFuMiMa", params, new CommLinUtils.HttpCallBackString() {

            @Override
            public void onOk(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");

                    if ("1".equals(code)) {
                        //密码正确 提交提现
                        tiXianToNet(jinQian);
                    } else if ("-60".equals(code)) {
                        //密码错误
                        pswErrorPswDialog(0, jinQian);
                    } else if ("-50".equals(code)) {
                        //密码连续输入3次  锁定支付
                        pswErrorPswDialog(1, "");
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
     * @param jinE 金额
     */
    private void tiXianToNet(final String jinE) {
        // Shows a non-cancelable dialog, then posts the user id, the card details and the amount,
        // plus the fixed values "1" for banBenHao and duanLeiXing.
        showDialog_tixian();
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        params.put("yinHangMingCheng", yinHangKaMingCheng);
        params.put("yinHangHuMing", yinHangKaHuMing);
        params.put("yinHangKaHao", yinHangKaHao);
        params.put("jinQian", jinE);
        params.put("banBenHao", "1");
        params.put("kaiHuZhiHangMingCheng", kaiHuZhiHangMingCheng);
        params.put("shenFenZhengHaoMa", shenFenZhengHaoMa);
        params.put("duanLeiXing", "1");

        LogUtils.i("提现>>>   " + "http://203.0.113.10:8080/onehour_gateway/tiXian?yongHuId=" + (MyApp.getInstance().getLoginUser().getYongHuId())
                + "&jinQian=" + jinE + "&banBenHao=" + "1" + "&duanLeiXing=" + "1");


        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/tiXian", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                LogUtils.i("提现返回:" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.optString("message");
                    String code = object.optString("code");
                    // On success this screen finishes and the detail screen opens with the card
                    // name, card number and amount.
                    if ("1".equals(code)) {
                        ToolLinlUtils.showToast(base, message);
                        finish();
                        intent = new Intent(base, TiXianDetailActivity.class);
                        intent.putExtra("yinHangKaMingCheng", yinHangKaMingCheng);
                        intent.putExtra("yinHangKaHao", yinHangKaHao);
                        intent.putExtra("jinE", jinE);
                        startActivity(intent);
                    } else {
                        ToolLinlUtils.showToast(base, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after either branch and after a parse error, because it sits outside the
                // try; onFail dismisses as well.
                dismissDialog_tixian();
            }

            @Override
            public void onFail() {
                dismissDialog_tixian();
            }
        });
    }


    /**
     * Created only when absent, and not cancelable by back or outside touch, so the user waits for
     * the submission.
     */
    private void showDialog_tixian() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("提交中...请稍后");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }


    /**
     * Dismisses the dialog and drops it so the next showDialog_tixian builds a fresh one.
     */
    private void dismissDialog_tixian() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
