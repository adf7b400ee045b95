/*
 * Builds the signed-in user's profile tab, showing phone, name, avatar and a balance figure, with
 * rows that open other screens or dial a service number. Each onResume calls startData, which
 * posts the user id to a gateway list endpoint. For every returned object it fills the avatar,
 * name and balance views and saves the balance and service phone into the "YUE" and "keFu"
 * SharedPreferences files. The dial row uses the service phone held in memory from the latest
 * response, or the one saved in "keFu" when none has arrived yet. The callback writes to the views
 * bound in initView, so those must exist before a response lands.
 */
package com.talretix.onehourclassroom.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.Activity_ShowAdvertis;
import com.talretix.onehourclassroom.activity.CertificatedDataActivity;
import com.talretix.onehourclassroom.activity.ChangDiDataActivity;
import com.talretix.onehourclassroom.activity.EvaluateAppActivity;
import com.talretix.onehourclassroom.activity.IncomeManagerActivity;
import com.talretix.onehourclassroom.activity.TalreTixWalletActivity;
import com.talretix.onehourclassroom.activity.MainActivity;
import com.talretix.onehourclassroom.activity.MyDataActivity;
import com.talretix.onehourclassroom.activity.SettingsActivity;
import com.talretix.onehourclassroom.amin.ActivityAmin;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Main03MyselfFragment extends FragmentLin implements View.OnClickListener {
    /**
     * The clickable row bound from id imageView1; clicks on it open the dialer.
     */
    private LinearLayout callPhone;
    /**
     * Service phone from the latest response. optString gives "" when the key is absent, so an
     * empty value sends the dial click to the saved copy.
     */
    private String keFu;
    /**
     * Value of "keYongYuE" from the response, shown in tv_ziLiaoWanShanDu and saved under key
     * "yue".
     */
    private String yuE;
    /**
     * Opened on the "YUE" file in initView and reopened through mContext in the response callback
     * before each write.
     */
    private SharedPreferences sp = null;
    private CircleImageView siv_msg_icon;
    /**
     * Last avatar URL received; also copied onto the login user when non-empty.
     */
    private String touXiangUrl = null;
    private TextView tv_nickName;
    private TextView tv_ziLiaoWanShanDu;
    private TextView tv_userPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutResId() {
        return R.layout.fragment_main04_myself;
    }

    @Override
    public void onResume() {
        super.onResume();
        startData();
    }

    @Override
    protected void initView() {
        siv_msg_icon = (CircleImageView) layout.findViewById(R.id.siv_msg_icon);
        tv_ziLiaoWanShanDu = (TextView) layout.findViewById(R.id.tv_ziLiaoWanShanDu);
        callPhone = (LinearLayout) layout.findViewById(R.id.imageView1);
        callPhone.setOnClickListener(this);
        tv_userPhone = (TextView) layout.findViewById(R.id.tv_userPhone);

        // TextUtils.isEmpty covers both null and "", so either case clears the phone text.
        if (!TextUtils.isEmpty(StringLinUtils.getFormatPhone())) {
            tv_userPhone.setText(StringLinUtils.getFormatPhone());
        } else {
            tv_userPhone.setText("");
        }

        tv_nickName = (TextView) layout.findViewById(R.id.tv_nickName);

        // The name is only set when a login user and its name both exist; otherwise the layout's
        // own text stays.
        if (MyApp.getInstance().getLoginUser() != null && MyApp.getInstance().getLoginUser().getZhenShiXingMin() != null) {
            tv_nickName.setText(MyApp.getInstance().getLoginUser().getZhenShiXingMin());
        }


        layout.findViewById(R.id.ll_editData).setOnClickListener(this);
        layout.findViewById(R.id.ll_my_wallet).setOnClickListener(this);
        layout.findViewById(R.id.ll_my_evaluate).setOnClickListener(this);
        layout.findViewById(R.id.ll_setting).setOnClickListener(this);
        layout.findViewById(R.id.iv_goMyData).setOnClickListener(this);
        layout.findViewById(R.id.ll_teachingData).setOnClickListener(this);
        layout.findViewById(R.id.ll_certificationData).setOnClickListener(this);
        layout.findViewById(R.id.ll_about_app).setOnClickListener(this);
        layout.findViewById(R.id.ll_talretix_wallet).setOnClickListener(this);
        // Only written to in the response callback, which reopens the same file.
        sp = getActivity().getSharedPreferences("YUE", Context.MODE_PRIVATE);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dial row tries the in-memory number first, then the persisted one; if both are
            // empty the click does nothing.
            case R.id.imageView1:
                if (!TextUtils.isEmpty(keFu)) {
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + keFu));
                    ((MainActivity) getActivity()).startActivity(intent);
                } else {
                    // Reads the number saved by startData, which may come from an earlier session.
                    SharedPreferences share = getActivity().getSharedPreferences("keFu", Context.MODE_PRIVATE);
                    String str = share.getString("keFuPhone", null);

                    if (!TextUtils.isEmpty(str)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
                        ((MainActivity) getActivity()).startActivity(intent);
                    }
                }

                break;
            case R.id.ll_editData://编辑资料
                startActivity(new Intent(getActivity(), MyDataActivity.class));
                break;

            case R.id.ll_certificationData:
                startActivity(new Intent(getActivity(), CertificatedDataActivity.class));
                break;

            case R.id.ll_teachingData:
                startActivity(new Intent(getActivity(), ChangDiDataActivity.class));
                break;

            case R.id.ll_my_wallet://我的钱包
                startActivity(new Intent(getActivity(), IncomeManagerActivity.class));
                break;
            case R.id.ll_my_evaluate://我的评价
                startActivity(new Intent(getActivity(), EvaluateAppActivity.class));
                break;
            case R.id.ll_setting://设置
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                // Runs right after startActivity so the transition applies to the settings screen
                // being opened.
                ActivityAmin.startActivityAmin(getActivity());
                break;
            case R.id.iv_goMyData://头像
                // The avatar opens the same screen as the edit-data row.
                startActivity(new Intent(getActivity(), MyDataActivity.class));
                break;
            case R.id.ll_about_app://关于我们
                // Opens the web page screen with the page address in "url" and the heading in
                // "title".
                startActivity(new Intent(getActivity(), Activity_ShowAdvertis.class).putExtra("url",
                        "http://203.0.113.10:8080/onehour_gateway/guanYuWoMenHtml").putExtra("title", "关于我们"));
                break;
            case R.id.ll_talretix_wallet://我的钱包
                startActivity(new Intent(getActivity(), TalreTixWalletActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 6 with RESULT_OK refreshes MainActivity's unread label; every other
        // result is ignored here.
        if (6 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                ((MainActivity) getActivity()).updateUnreadAddressLable();
            }
        }
    }

    /**
     * Fetches the profile summary on every resume, so data changed on other screens shows once the
     * user comes back.
     */
    private void startData() {
        RequestParams params = new RequestParams();
        // Without a login user or user id the request is still sent, just without the
        // "keTangYongHuId" parameter.
        if (MyApp.getInstance().getLoginUser() != null && MyApp.getInstance().getLoginUser().getYongHuId() != null) {
            params.put("keTangYongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        }

        CommLinUtils.startHttpList(getActivity(), "http://203.0.113.10:8080/onehour_gateway/huoQuKeTangYongHuWo", params, new CommLinUtils.HttpListCallBack() {
            @Override
            public void onOk(JSONArray arr) {
                SysooLin.i(arr.toString());
                // Each element overwrites the same fields and views, so with several objects the
                // last one wins; an empty array leaves everything unchanged but still dismisses
                // the dialog.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    yuE = obj.optString("keYongYuE");
                    keFu = obj.optString("keFu");
                    tv_ziLiaoWanShanDu.setText(yuE);

                    touXiangUrl = obj.optString("touXiangUrl");

                    // An empty URL skips loading, leaving whatever image the view already shows.
                    if (!TextUtils.isEmpty(touXiangUrl)) {
                        // The default avatar is shown while loading and again if the load fails.
                        Picasso.with(mContext).load(touXiangUrl).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(siv_msg_icon);
                        MyApp.getInstance().getLoginUser().setTouXiangUrl(touXiangUrl);
                    }
                    // The name is taken from the login user, not from the response, so it only
                    // changes if that object has changed.
                    tv_nickName.setText(MyApp.getInstance().getLoginUser().getZhenShiXingMin());

                    sp = mContext.getSharedPreferences("YUE", Context.MODE_PRIVATE); // mContext: also once the tab is gone
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("yue", yuE);
                    // commit writes synchronously, so the value is on disk before the next line
                    // runs.
                    ed.commit();

                    SharedPreferences share = mContext.getSharedPreferences("keFu", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = share.edit();
                    // This is the "keFuPhone" value the dial fallback reads; an empty string is
                    // stored when the response had no "keFu".
                    edit.putString("keFuPhone", keFu);
                    edit.commit();

                }
                // Both onOk and onFail dismiss the progress dialog, so it closes whether the
                // request succeeds or fails.
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }
}
