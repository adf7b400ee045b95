/*
 * Fetches the classroom's two certification records, one for the identity card and one for the
 * business licence, and shows each record's status as a coloured label. startCertificatedData
 * sends the request, and its callback does three things: it stores the response in an Item, shows
 * both status labels through changeState, and saves the identity status to shared preferences. The
 * request runs on create, on every resume and after any child screen returns, so the labels are
 * refreshed whenever the screen comes back into view. A click opens the matching certification
 * screen, passing the latest Item fields as extras.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述：认证资料界面
 */
public class CertificatedDataActivity extends BaseActivity {
    /**
     * Set by the response callback; the business-licence status in the next field is set the same
     * way.
     */
    private String shenFenZhengRenZhengZhuangTai;
    private String yingYeZhiZhaoRenZhengZhuangTai;
    private TextView tv_idCardState;
    private TextView tv_YingYeZhiZhao;
    /**
     * The same field is reused: initData points it at the "KETANGID" preferences, and each
     * successful response repoints it at "CertificateStatus".
     */
    private SharedPreferences sp = null;
    private String keTangId = null;
    /**
     * Stays null until the first successful response, so a click before then opens the child
     * screen with no extras.
     */
    private Item item=null;
    /**
     * Holds the fields of the latest response for the click handlers to forward; each response
     * builds a new one.
     */
    class Item
    {
        String shenFenZhengRenZhengZhuangTai;
        String shenFenZhengLeiXing;
        String shenFenZhengUrl;
        String shenFenZhengXingMing;
        String shenFenZhengHaoMa;

        String yingYeZhiZhaoRenZhengZhuangTai;
        String yingYeZhiZhaoUrl;
        String faRenDaiBiaoRenXingMing;
        String yingYeZhiZhaoHaoMa;

        public Item(String shenFenZhengRenZhengZhuangTai, String shenFenZhengLeiXing, String shenFenZhengUrl, String shenFenZhengXingMing, String shenFenZhengHaoMa, String yingYeZhiZhaoRenZhengZhuangTai, String yingYeZhiZhaoUrl, String faRenDaiBiaoRenXingMing, String yingYeZhiZhaoHaoMa) {
            this.shenFenZhengRenZhengZhuangTai = shenFenZhengRenZhengZhuangTai;
            this.shenFenZhengLeiXing = shenFenZhengLeiXing;
            this.shenFenZhengUrl = shenFenZhengUrl;
            this.shenFenZhengXingMing = shenFenZhengXingMing;
            this.shenFenZhengHaoMa = shenFenZhengHaoMa;
            this.yingYeZhiZhaoRenZhengZhuangTai = yingYeZhiZhaoRenZhengZhuangTai;
            this.yingYeZhiZhaoUrl = yingYeZhiZhaoUrl;
            this.faRenDaiBiaoRenXingMing = faRenDaiBiaoRenXingMing;
            this.yingYeZhiZhaoHaoMa = yingYeZhiZhaoHaoMa;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificated_data);
        setTitleText("认证资料");
        startCertificatedData();
    }
    @Override
    protected void initView() {
        tv_idCardState=(TextView)findViewById(R.id.tv_idCardState);
        tv_YingYeZhiZhao=(TextView)findViewById(R.id.tv_YingYeZhiZhao);
        findViewById(R.id.ll_idCard).setOnClickListener(this);
        findViewById(R.id.ll_YingYeZhiZhao).setOnClickListener(this);
    }
    /**
     * Maps the server status code to a label and a colour. "0" and "3" both use R.color.red, "1"
     * uses bg_orange and "2" uses bg_grean. Any other value, including the empty string that
     * optString gives for a missing key, matches no case and leaves the label unchanged.
     */
    private void changeState(TextView tv,String type){
        switch (type){
            case "0":
                tv.setText("未认证");
                tv.setTextColor(getResources().getColor(R.color.red));
                break;
            case "1":
                tv.setText("认证中");
                tv.setTextColor(getResources().getColor(R.color.bg_orange));
                break;
            case "2":
                tv.setText("已认证");
                tv.setTextColor(getResources().getColor(R.color.bg_grean));
                break;
            case "3":
                tv.setText("认证失败");
                tv.setTextColor(getResources().getColor(R.color.red));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCertificatedData();
    }

    @Override
    protected void initData() {
        sp = getSharedPreferences("KETANGID", Context.MODE_PRIVATE);
        // Falls back to "111" when no classroom id has been stored.
        keTangId = sp.getString("keTangId", "111");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The identity extras are added only when all five identity fields are non-null; otherwise
        // the child screen starts without them.
        if (id == R.id.ll_idCard) {
            Intent intent = new Intent(CertificatedDataActivity.this, IDCardCertificationActivity.class);
            ////在intent中放置字符串
            if (item!=null){
                if (item.shenFenZhengRenZhengZhuangTai!=null&&item.shenFenZhengLeiXing!=null&&item.shenFenZhengUrl!=null&&item.shenFenZhengXingMing!=null&&item.shenFenZhengHaoMa!=null){
                    intent.putExtra("shenFenZhengRenZhengZhuangTai", item.shenFenZhengRenZhengZhuangTai);
                    intent.putExtra("shenFenZhengLeiXing", item.shenFenZhengLeiXing);
                    intent.putExtra("shenFenZhengUrl", item.shenFenZhengUrl);
                    intent.putExtra("shenFenZhengXingMing", item.shenFenZhengXingMing);
                    intent.putExtra("shenFenZhengHaoMa", item.shenFenZhengHaoMa);
                }
            }
            // Request code 1 is not checked on return, because onActivityResult reloads for every
            // result.
            startActivityForResult(intent, 1);//check 认证资料
        } else if (id == R.id.ll_YingYeZhiZhao) {
            Intent intent = new Intent(CertificatedDataActivity.this, YingYeZhiZhaoCertificationActivity.class);
            ////在intent中放置字符串
            if (item!=null){
                // Only the URL and the status are checked, but all four licence fields are
                // forwarded.
                if (item.yingYeZhiZhaoUrl!=null&&item.yingYeZhiZhaoRenZhengZhuangTai!=null){
                    intent.putExtra("yingYeZhiZhaoUrl", item.yingYeZhiZhaoUrl);
                    intent.putExtra("yingYeZhiZhaoRenZhengZhuangTai", item.yingYeZhiZhaoRenZhengZhuangTai);
                    intent.putExtra("yingYeZhiZhaoHaoMa", item.yingYeZhiZhaoHaoMa);
                    intent.putExtra("faRenDaiBiaoRenXingMing", item.faRenDaiBiaoRenXingMing);
                }
            }
            startActivityForResult(intent, 2);//check 认证资料
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startCertificatedData();
    }

    /**
     * @描述：获取认证资料
     */
    private void startCertificatedData() {
        RequestParams params = new RequestParams();
        // The id is sent only when initData has set it; a null id means the request goes out
        // without that parameter.
        if (this.keTangId != null) {
            params.put("keTangId", this.keTangId);
        }
        CommLinUtils.startHttpList(CertificatedDataActivity.this, "http://203.0.113.10:8080/onehour_gateway/huoQuKeTangRenZheng", params, new CommLinUtils.HttpListCallBack() {
            @Override
            public void onOk(JSONArray jsonArray) {
                SysooLin.i("jsonArray:" + jsonArray.toString());
                // Only the first element of the returned array is read.
                final JSONObject json = jsonArray.optJSONObject(0);
                shenFenZhengRenZhengZhuangTai = json.optString("shenFenZhengRenZhengZhuangTai");
                String shenFenZhengLeiXing = json.optString("shenFenZhengLeiXing");
                String shenFenZhengUrl = json.optString("shenFenZhengUrl");
                String shenFenZhengXingMing = json.optString("shenFenZhengXingMing");
                String shenFenZhengHaoMa = json.optString("shenFenZhengHaoMa");

                yingYeZhiZhaoRenZhengZhuangTai = json.optString("yingYeZhiZhaoRenZhengZhuangTai");
                String yingYeZhiZhaoUrl = json.optString("yingYeZhiZhaoUrl");
                String faRenDaiBiaoRenXingMing = json.optString("faRenDaiBiaoRenXingMing");
                String yingYeZhiZhaoHaoMa = json.optString("yingYeZhiZhaoHaoMa");

                // Only the identity status is persisted. commit() writes synchronously before the
                // labels are updated.
                sp = getSharedPreferences("CertificateStatus", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("IdCertificateStatus", shenFenZhengRenZhengZhuangTai);
                ed.commit();

                item=new Item(shenFenZhengRenZhengZhuangTai,shenFenZhengLeiXing,shenFenZhengUrl,shenFenZhengXingMing,shenFenZhengHaoMa,yingYeZhiZhaoRenZhengZhuangTai,yingYeZhiZhaoUrl,faRenDaiBiaoRenXingMing,yingYeZhiZhaoHaoMa);
                // Both labels go through changeState, so an unknown code keeps the previous text,
                // for example the one from an earlier response.
                changeState(tv_idCardState,shenFenZhengRenZhengZhuangTai);
                changeState(tv_YingYeZhiZhao,yingYeZhiZhaoRenZhengZhuangTai);
            }

            @Override
            public void onFail() {
            }
        });
    }

}
