/*
 * Shows the add-friend screen with its own title bar and entry points for phone-number search,
 * phone contacts, and WeChat or QQ invitations. Once the views are set up, it fetches the
 * invitation text from the gateway into neiRong. The WeChat and QQ entries both share that text
 * and do nothing until it has arrived. Search and contacts open other activities, and back
 * finishes the screen.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;
import cn.sharesdk.onekeyshare.SharedUtils;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    private TextView tv_back_title;
    private TextView tv_title;
    /**
     * Invitation text from the server. It stays null until a response with code "1" arrives.
     */
    private String neiRong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // The base title bar is hidden because this layout has its own title_bar, whose back
        // button is handled in onClick.
        showBaseUpBar(false);
    }

    @Override
    protected void initView() {
        title_bar = findViewById(R.id.title_bar);
        title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
        tv_back_title = (TextView) title_bar.findViewById(R.id.tv_back_title);
        tv_back_title.setText("新的朋友");
        tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
        tv_title.setText("添加好友");
        findViewById(R.id.ll_phone_friend).setOnClickListener(this);
        findViewById(R.id.ll_weixin_friend).setOnClickListener(this);
        findViewById(R.id.ll_qq_friend).setOnClickListener(this);
        findViewById(R.id.rl_search).setOnClickListener(this);

        // The fetch starts as soon as the views exist, so the text can be ready before the user
        // taps a share entry.
        getDataForNet();
    }

    private void getDataForNet() {
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());

        showProgressDialog();
        // Logs the request address with the user's yongHuId appended as a query string. The
        // request itself carries the id in params.
        LogUtil.i("URL_TIANJIAHAOYOUHUOQUFASONGNEIRONG>>>>>    http://203.0.113.10:8080/onehour_gateway/tianJiaHaoYouHuoQuFaSongNeiRong?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId());
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/tianJiaHaoYouHuoQuFaSongNeiRong", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    // The callback gets the raw body and parses it itself. Only code "1" stores
                    // neiRong. Any other code shows the server's message and leaves neiRong as it
                    // was.
                    if (object.optString("code").equals("1")) {
                        neiRong = object.optString("neiRong");
                    } else {
                        ToolLinlUtils.showToast(base, object.optString("message"));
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

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                startActivity(new Intent(base, SearchPhoneActivity.class));
                break;
            case R.id.ll_phone_friend:
                startActivity(new Intent(base, PhoneCantactsActivity.class));
                break;
            case R.id.ll_weixin_friend:
                // While neiRong is null or empty (before the response, or after a failed fetch),
                // tapping a share entry does nothing.
                if (!TextUtils.isEmpty(neiRong))
                    SharedUtils.showShare_2(base, Wechat.NAME, "邀请好友!", neiRong, false);
                break;
            case R.id.ll_qq_friend:
                if (!TextUtils.isEmpty(neiRong))
                    SharedUtils.showShare_2(base, QQ.NAME, "邀请好友!", neiRong, false);
                break;

            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }
}
