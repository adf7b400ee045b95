/*
 * Shows another user's profile (avatar, name, phone, address and optional teacher and classroom
 * rows) and offers send-message, add-contact, accept or ignore actions depending on how the page
 * was opened. initView reads the intent extras and picks one loading path: yongHuId plus
 * haoYouBiaoZhi goes to getDataForNet2, a tuiJianId goes to getDataForNet, and yongHuId with type
 * 1 goes to isFriend, which fetches the friend flag and then calls getDataForNet2. Each successful
 * response fills the shared haoYouXiangQingBean and decides which buttons show, and onClick later
 * reads that bean and haoYouBiaoZhi to choose targets, so most clicks depend on a load having
 * succeeded. Results from DataSettingActivity and AskVerifyActivity come back through
 * onActivityResult and either close the page or hide the action buttons.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;
import com.talretix.onehourclassroom.model.HaoYouXiangQingBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.activity.ChatActivity;

/**
 * 详情页面
 *
 */
public class RecommendFriendDataActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_more_setting;
    private CircleImageView cir_touXiang;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_title;
    private LinearLayout ll_teacher_homepage;
    private LinearLayout ll_classroom_homepage;
    private View title_bar;
    private LinearLayout ll_all;//外层布局
    private TextView tv_action;
    /**
     * Parsed detail response; stays null until getDataForNet or getDataForNet2 gets an answer, and
     * onClick reads its yongHuId, keTangId, dianHua, touXiangUrl and xianShiMing.
     */
    private HaoYouXiangQingBean haoYouXiangQingBean;
    private String liaoTianHaoYouShenQingId;
    private Button btn_accept;
    private Button btn_ignore;
    /**
     * Compared only with "1" (friend) and "0"; it starts from the intent extra and is overwritten
     * by the getDataForNet response, by isFriend and by a successful muBiaoRenJieShouTuiJian, so
     * the btn_accept branch in onClick always sees the latest value.
     */
    private String haoYouBiaoZhi;//好友标志 判断是否好友
    private String yongHuId;
    private String tuiJianId;
    private String tuiJianLeiXing;
    /**
     * Shared by onClick and muBiaoRenJieShouTuiJian; several onClick branches declare a local
     * Intent of the same name instead, leaving this field untouched.
     */
    private Intent intent;
    /**
     * Defaults to 0 when the extra is absent; only the value 1 takes part in any check here (the
     * isFriend loading path, the "添加到通讯录" label and the AskVerifyActivity branch of btn_accept).
     */
    private int type;//用来区分是否添加到通讯录
    /**
     * Set only in the tuiJianId branch of initView; when true, every target user id is taken from
     * haoYouXiangQingBean.yongHuId, because on that path the yongHuId extra is not what the data
     * was loaded by.
     */
    private boolean isFromNameCard=false;//判断是否从名片传来

    /**
     * 从DataSettingActivity返回后关闭页面的code
     */
    private static final int BACK_FINISH = 1;
    /**
     * 接受邀请的code
     */
    private static final int BACK_GONE_ACCEPT = 2;
    /**
     * Only sets the layout and hides the base up bar; initView looks up views with findViewById,
     * so it depends on this layout having been set first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friend_data);
        showBaseUpBar(false);

    }
    /**
     * 重写结果处理回调方法,由DataSettingActivity中返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // rl_more_setting starts DataSettingActivity with BACK_FINISH, so an OK result from there
        // closes this page as well; a cancelled result leaves it open.
        if (requestCode == BACK_FINISH && resultCode == RESULT_OK) {
            this.finish();
            return;
        }

        // Both AskVerifyActivity launches use BACK_GONE_ACCEPT; hiding the two buttons on an OK
        // result leaves no action to repeat on this page. Any other request code or result does
        // nothing.
        if (requestCode == BACK_GONE_ACCEPT && resultCode == RESULT_OK) {
            btn_accept.setVisibility(View.GONE);
            btn_ignore.setVisibility(View.GONE);
            return;
        }
    }
    /**
     * Binds the views and listeners, then reads the intent extras and starts exactly one of three
     * loading paths, or none if no condition matches.
     */
    @Override
    protected void initView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        // The whole content is hidden until a load returns code "1"; if none of the branches at
        // the end of this method runs, it stays hidden.
        ll_all.setVisibility(View.GONE);
        // 获取头部并设置
        title_bar = findViewById(R.id.title_bar);
        title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
        tv_action = (TextView) title_bar.findViewById(R.id.tv_action);
        tv_action.setVisibility(View.GONE);
        rl_more_setting = (RelativeLayout) title_bar.findViewById(R.id.rl_more_setting);
        // The settings entry starts visible, but each successful load sets it again from the
        // friend flag, hiding it for non-friends.
        rl_more_setting.setVisibility(View.VISIBLE);
        rl_more_setting.setOnClickListener(this);
        tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
        ll_teacher_homepage = (LinearLayout) findViewById(R.id.ll_teacher_homepage);
        ll_classroom_homepage = (LinearLayout) findViewById(R.id.ll_classroom_homepage);
        btn_accept = (Button) findViewById(R.id.btn_accept);
        btn_ignore = (Button) findViewById(R.id.btn_ignore);
        findViewById(R.id.ll_teacher_homepage).setOnClickListener(this);
        findViewById(R.id.ll_classroom_homepage).setOnClickListener(this);
        findViewById(R.id.btn_accept).setOnClickListener(this);
        findViewById(R.id.btn_ignore).setOnClickListener(this);
        // ll_data opens the dialer with the loaded dianHua, so it relies on haoYouXiangQingBean
        // being filled.
        findViewById(R.id.ll_data).setOnClickListener(this);
        // 初始化
        cir_touXiang = (CircleImageView) findViewById(R.id.cir_touXiang);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        //判断是否是好友,是的话就直接获取好友详情
        liaoTianHaoYouShenQingId = getIntent().getStringExtra("liaoTianHaoYouShenQingId");
        haoYouBiaoZhi = getIntent().getStringExtra("haoYouBiaoZhi");
        yongHuId = getIntent().getStringExtra("yongHuId");
        tuiJianId = getIntent().getStringExtra("tuiJianId");//名片中才出现tuiJianId
        tuiJianLeiXing = getIntent().getStringExtra("tuiJianLeiXing");
        type=getIntent().getIntExtra("type",0);
        //传入yongHuId和haoYouBiaoZhi时，调用getDataForNet2
        if(!TextUtils.isEmpty(yongHuId) && !TextUtils.isEmpty(haoYouBiaoZhi)){
            getDataForNet2();
            return;
        }else if(!TextUtils.isEmpty(tuiJianId)){
            //如果为true说明数据来自于名片
                isFromNameCard=true;
                getDataForNet();
                return;

        }else {
            //如果是从通讯录进来的接口，判断是否是好友
            if (!TextUtils.isEmpty(yongHuId)&&type==1){
                isFriend();
                return;
            }
        }
    }

    /**
     * Left empty; all loading starts from initView.
     */
    @Override
    protected void initData() {

    }

    /**
     * 请求服务器数据
     */
    private void getDataForNet() {
        // Sends the logged-in user's id and tuiJianId; on code "1" it fills the views and, unlike
        // getDataForNet2, takes haoYouBiaoZhi from the response before choosing the buttons.
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        params.put("tuiJianId", tuiJianId);
        showProgressDialog();
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/tuiJianXiaoXiYongHuXiangQing", params, new CommLinUtils.HttpCallBackString() {

            @Override
            public void onOk(String result) {
                LogUtil.i("好友详情>>  " + result);
                //获取接口数据，显示界面
                btn_accept.setVisibility(View.VISIBLE);
                haoYouXiangQingBean = GsonUtils.json2Bean(result, HaoYouXiangQingBean.class);
                // Code "1" shows the content, "-3" shows the server message and closes the page,
                // and any other code only shows the message and leaves the content hidden.
                if (haoYouXiangQingBean.code.equals("1")) {
                    String url = haoYouXiangQingBean.touXiangUrl;
                    ImageLoader.getInstance().displayImage(url, cir_touXiang, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2, R.drawable.icon_demo2));
                    tv_name.setText(haoYouXiangQingBean.xianShiMing);
                    tv_phone.setText("电话:" + haoYouXiangQingBean.dianHua);
                    if (!TextUtils.isEmpty(haoYouXiangQingBean.changYongDiZhi)) {
                        tv_address.setText("地址:" + haoYouXiangQingBean.changYongDiZhi);
                        tv_address.setVisibility(View.VISIBLE);
                    } else {
                        tv_address.setVisibility(View.GONE);
                    }
                    tv_title.setText(haoYouXiangQingBean.xianShiMing);

                    // Each homepage row is only ever made visible here, when its flag is exactly
                    // "1"; a later load never hides it again.
                    if (!TextUtils.isEmpty(haoYouXiangQingBean.laoShiZhuYeFangWenBiaoZhi) && haoYouXiangQingBean.laoShiZhuYeFangWenBiaoZhi.equals("1")) {
                        ll_teacher_homepage.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(haoYouXiangQingBean.keTangZhuYeFangWenBiaoZhi) && haoYouXiangQingBean.keTangZhuYeFangWenBiaoZhi.equals("1")) {
                        ll_classroom_homepage.setVisibility(View.VISIBLE);
                    }
                    // Replacing the intent value with the server's flag is what makes the
                    // btn_accept click pick chat versus a request for this path.
                    haoYouBiaoZhi = haoYouXiangQingBean.haoYouBiaoZhi;
                    //按推荐类型和好友标志设置按钮
                    if (tuiJianLeiXing.equals("0")) {
                        if (!TextUtils.isEmpty(haoYouBiaoZhi) && haoYouBiaoZhi.equals("1")) {
                            btn_accept.setVisibility(View.VISIBLE);
                            btn_accept.setText("发送消息");
                            rl_more_setting.setVisibility(View.VISIBLE);
                        } else {
                            btn_accept.setVisibility(View.VISIBLE);
                            btn_accept.setText("添加到通讯录");
                            rl_more_setting.setVisibility(View.GONE);
                        }
                    } else if (!TextUtils.isEmpty(tuiJianLeiXing) && tuiJianLeiXing.equals("1") && haoYouBiaoZhi.equals("1")) {
                        btn_accept.setVisibility(View.VISIBLE);
                        btn_accept.setText("发送消息");
                        rl_more_setting.setVisibility(View.VISIBLE);
                    } else {
                        btn_accept.setVisibility(View.VISIBLE);
                        btn_accept.setText("接受");
                        btn_ignore.setVisibility(View.VISIBLE);
                        btn_ignore.setText("忽略");
                        rl_more_setting.setVisibility(View.GONE);
                    }
                    //判断过期标志状态guoQiZhuangTai   失效操作
                    if (!TextUtils.isEmpty(haoYouXiangQingBean.guoQiZhuangTai) && haoYouXiangQingBean.guoQiZhuangTai.equals("1")) {
                        ToolLinlUtils.showToast(base, "推荐已过期");
                        btn_accept.setVisibility(View.GONE);
                        btn_ignore.setVisibility(View.GONE);
                        rl_more_setting.setVisibility(View.GONE);
                    }
                    ll_all.setVisibility(View.VISIBLE);
                }else if (haoYouXiangQingBean.code.equals("-3")){
                    ToolLinlUtils.showToast(base, haoYouXiangQingBean.message);
                    finish();
                } else {
                    ToolLinlUtils.showToast(base, haoYouXiangQingBean.message);
                }
                // The dialog is dismissed after every code branch, including the one that already
                // called finish.
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 请求服务器数据,用于好友详情展示
     */
    private void getDataForNet2() {
        // Sends only the other user's id; on code "1" it fills the same views as getDataForNet but
        // chooses the buttons from the haoYouBiaoZhi already held (intent extra or isFriend
        // result), not from the response.
        RequestParams params = new RequestParams();
        params.put("haoYouYongHuId", yongHuId);
        showProgressDialog();
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/haoYouXiangQing", params, new CommLinUtils.HttpCallBackString() {

            @Override
            public void onOk(String result) {
                LogUtil.i("好友详情>>  " + result);
                //获取接口数据，显示界面
                btn_accept.setVisibility(View.VISIBLE);
                haoYouXiangQingBean = GsonUtils.json2Bean(result, HaoYouXiangQingBean.class);
                if (haoYouXiangQingBean.code.equals("1")) {
                    String url = haoYouXiangQingBean.touXiangUrl;
                    ImageLoader.getInstance().displayImage(url, cir_touXiang, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2, R.drawable.icon_demo2));
                    tv_name.setText(haoYouXiangQingBean.xianShiMing);
                    tv_phone.setText("电话:" + haoYouXiangQingBean.dianHua);
                    if (!TextUtils.isEmpty(haoYouXiangQingBean.changYongDiZhi)) {
                        tv_address.setText("地址:" + haoYouXiangQingBean.changYongDiZhi);
                        tv_address.setVisibility(View.VISIBLE);
                    } else {
                        tv_address.setVisibility(View.GONE);
                    }
                    tv_title.setText(haoYouXiangQingBean.xianShiMing);

                    if (!TextUtils.isEmpty(haoYouXiangQingBean.laoShiZhuYeFangWenBiaoZhi) && haoYouXiangQingBean.laoShiZhuYeFangWenBiaoZhi.equals("1")) {
                        ll_teacher_homepage.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(haoYouXiangQingBean.keTangZhuYeFangWenBiaoZhi) && haoYouXiangQingBean.keTangZhuYeFangWenBiaoZhi.equals("1")) {
                        ll_classroom_homepage.setVisibility(View.VISIBLE);
                    }

                    // Friend "1" gives "发送消息"; otherwise type 1 gives "添加到通讯录", and anything else
                    // gives "接受" and "忽略", which act on liaoTianHaoYouShenQingId. Example: opened
                    // from contacts with type 1 and isFriend returning "0" shows "添加到通讯录", and its
                    // click reaches AskVerifyActivity through the type==1 branch of onClick.
                    if (!TextUtils.isEmpty(haoYouBiaoZhi) && haoYouBiaoZhi.equals("1")) {
                        btn_accept.setVisibility(View.VISIBLE);
                        btn_accept.setText("发送消息");
                        rl_more_setting.setVisibility(View.VISIBLE);
                    } else if (type==1){
                        btn_accept.setVisibility(View.VISIBLE);
                        btn_accept.setText("添加到通讯录");
                        rl_more_setting.setVisibility(View.GONE);
                    } else {
                        btn_accept.setVisibility(View.VISIBLE);
                        btn_accept.setText("接受");
                        btn_ignore.setVisibility(View.VISIBLE);
                        btn_ignore.setText("忽略");
                        rl_more_setting.setVisibility(View.GONE);
                    }
                    ll_all.setVisibility(View.VISIBLE);
                }else if (haoYouXiangQingBean.code.equals("-3")){
                    ToolLinlUtils.showToast(base, haoYouXiangQingBean.message);
                    finish();
                } else {
                    ToolLinlUtils.showToast(base, haoYouXiangQingBean.message);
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
     * 页面控件设置点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回键点击事件
            case R.id.ll_back:
                finish();
                break;
            //更多设置点击进入DataSettingActivity页面
            case R.id.rl_more_setting:
                // The target id comes from the loaded bean for name-card pages and from the
                // yongHuId extra otherwise; the same rule is used for every other target below.
                intent = new Intent(base, DataSettingActivity.class);
                if (isFromNameCard){
                    intent.putExtra("yongHuId", haoYouXiangQingBean.yongHuId);
                }else {
                    intent.putExtra("yongHuId", yongHuId);
                }
                // type 2 is fixed for this launch; BACK_FINISH makes an OK result close this page
                // in onActivityResult.
                intent.putExtra("type", 2);
                startActivityForResult(intent, BACK_FINISH);
                break;
            //点击请求老师主页
            case R.id.ll_teacher_homepage:
                // Passes when either id is present; reading haoYouXiangQingBean.yongHuId assumes a
                // load has already filled the bean.
                if (!TextUtils.isEmpty(yongHuId) || !TextUtils.isEmpty(haoYouXiangQingBean.yongHuId)) {
                    intent = new Intent(base, TeacherZiLiaoActivity.class);
                    if (isFromNameCard){
                        intent.putExtra("laoshiID", haoYouXiangQingBean.yongHuId);
                    }else {
                        intent.putExtra("laoshiID", yongHuId);
                    }
                    startActivity(intent);
                }

                break;
            //点击进入课堂主页
            case R.id.ll_classroom_homepage:
                // The classroom page opens only when the loaded keTangId is non-empty, and it
                // receives both the user id and keTangId.
                if (!TextUtils.isEmpty(haoYouXiangQingBean.keTangId)) {
                    Intent intent = new Intent(base, ChangDiSettingActivity.class);
                    if (isFromNameCard){
                        intent.putExtra("yonghuId", haoYouXiangQingBean.yongHuId);
                    }else {
                        intent.putExtra("yonghuId", yongHuId);
                    }
                    intent.putExtra("keTangId", haoYouXiangQingBean.keTangId);
                    startActivity(intent);
                }

                break;
            //下方按钮点击事件
            case R.id.btn_accept:
                // For a friend the button opens the chat with the user id, avatar URL and display
                // name; every other case falls into the request branches below.
                if (!TextUtils.isEmpty(haoYouBiaoZhi) && haoYouBiaoZhi.equals("1")) {
                    Intent intent = new Intent(base, ChatActivity.class);
                    if (isFromNameCard){
                        intent.putExtra("userId", haoYouXiangQingBean.yongHuId);
                    }else {
                        intent.putExtra("userId", yongHuId);
                    }
                    intent.putExtra("TeacherUrl", haoYouXiangQingBean.touXiangUrl);
                    intent.putExtra("TeacherName", haoYouXiangQingBean.xianShiMing);
                    startActivity(intent);
                } else {
                    //推荐类型为0时跳往AskVerifyActivity申请好友
                    if (!TextUtils.isEmpty(tuiJianLeiXing) && tuiJianLeiXing.equals("0")) {
                        Intent intent = new Intent(base, AskVerifyActivity.class);
                        intent.putExtra("beiShenQingRenYongHuId", haoYouXiangQingBean.yongHuId);
                        startActivityForResult(intent, BACK_GONE_ACCEPT);
                    }else if (type==1 && haoYouBiaoZhi.equals("0")){
                                Intent intent = new Intent(base, AskVerifyActivity.class);
                                intent.putExtra("beiShenQingRenYongHuId", yongHuId);
                                startActivityForResult(intent, BACK_GONE_ACCEPT);
                    } else if (!TextUtils.isEmpty(tuiJianLeiXing) && tuiJianLeiXing.equals("1")) {
                        //好友互加的接受调用（muBiaoRenJieShouTuiJian接口）
                        muBiaoRenJieShouTuiJian();
                    } else {
                        acceptFriend(liaoTianHaoYouShenQingId);
                    }
                }
                break;
            case R.id.btn_ignore:
                //判断是否是名片传来的数据，来调用对应接口
                if (isFromNameCard){
                    muBiaoRenHuLueTuiJian();
                }else {
                    igNoreThisFriend(liaoTianHaoYouShenQingId);
                }

                break;
            case R.id.ll_data: {
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed
                // without the user confirming.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + haoYouXiangQingBean.dianHua));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 删除和忽略
     *
     * @param liaoTianHaoYouShenQingId
     */
    private void igNoreThisFriend(final String liaoTianHaoYouShenQingId) {
        // Sends the application id and the logged-in user's id; on code "1" it hands the id back
        // to the caller and closes, and in every parsed case it shows the server message.
        RequestParams params = new RequestParams();
        params.put("liaoTianHaoYouShenQingId", liaoTianHaoYouShenQingId);
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        showProgressDialog();
        LogUtil.i("URL_SHANCHUHAOYOUSHENQING>>>   http://203.0.113.10:8080/onehour_gateway/shanChuHaoYouShenQing" + "?" + "liaoTianHaoYouShenQingId=&yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId() + liaoTianHaoYouShenQingId);
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shanChuHaoYouShenQing", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("code").equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("liaoTianHaoYouShenQingId", liaoTianHaoYouShenQingId);
                        intent.putExtra("shanChuHaoYouShenQing", true);
                        // The caller receives the application id and shanChuHaoYouShenQing=true,
                        // which lets it tell a deletion apart from an acceptance
                        // (jieShouChengWeiHaoYou).
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    // The toast follows finish on success too, so the message is still shown as
                    // the page closes.
                    ToolLinlUtils.showToast(base, object.optString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSON parse error is only printed; the dialog is still dismissed afterwards.
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 接受成为好友
     */
    private void acceptFriend(final String liaoTianHaoYouShenQingId) {
        RequestParams params = new RequestParams();
        params.put("liaoTianHaoYouShenQingId", liaoTianHaoYouShenQingId);
        showProgressDialog();
        LogUtil.i("URL_SHANCHUHAOYOUSHENQING>>>   http://203.0.113.10:8080/onehour_gateway/jieShouChengWeiHaoYou" + "?" + "liaoTianHaoYouShenQingId=" + liaoTianHaoYouShenQingId);
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/jieShouChengWeiHaoYou", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                // The dialog is dismissed before parsing here, so it closes even when the response
                // is not valid JSON.
                dismissProgressDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("code").equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("liaoTianHaoYouShenQingId", liaoTianHaoYouShenQingId);
                        intent.putExtra("jieShouChengWeiHaoYou", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    ToolLinlUtils.showToast(base, object.optString("message"));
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
    /**
     * 判断用户是否是好友,然后获取好友详情
     */
    private void isFriend() {
        //判断id，获取数据
        if (!TextUtils.isEmpty(yongHuId)){
            // Asks with the logged-in user's id and the other user's id; only on code "1" does it
            // go on to load details, otherwise it shows the message and the content stays hidden.
            RequestParams params = new RequestParams();
            params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
            params.put("qiTaYongHuId", yongHuId);
            LogUtil.i(">>>URL_PANDUANSHIFOUWEIHAOYOU   http://203.0.113.10:8080/onehour_gateway/panDuanShiFouWeiHaoYou" + "?" + "yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId() + "&qiTaYongHuId=" + yongHuId);
            CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/panDuanShiFouWeiHaoYou", params, new CommLinUtils.HttpCallBackString() {
                @Override
                public void onOk(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.optString("code");
                        String message = object.optString("message");
                        if ("1".equals(code)) {
                            // optString gives "" when the key is missing; the two branches below
                            // reassign the same value, so any other value reaches getDataForNet2
                            // unchanged and is treated as not a friend there.
                            haoYouBiaoZhi = object.optString("haoYouBiaoZhi");
                            if ("0".equals(haoYouBiaoZhi)){
                                //非好友
                                haoYouBiaoZhi="0";
                            }else if ("1".equals(haoYouBiaoZhi)){
                                //是好友
                                haoYouBiaoZhi="1";
                            }
                            // The detail request starts only after the flag is stored, because
                            // getDataForNet2 chooses the buttons from haoYouBiaoZhi.
                            getDataForNet2();
                        } else {
                            ToolLinlUtils.showToast(base, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFail() {
                   //请求失败，隐藏按钮
                    btn_accept.setVisibility(View.GONE);
                    btn_ignore.setVisibility(View.GONE);
                }
            });

        }
    }
    /**
     * (好友互加的接受调用（muBiaoRenJieShouTuiJian接口）)
     */
    private void muBiaoRenJieShouTuiJian() {
        // Accepts a recommendation by tuiJianId without a progress dialog; on code "1" it switches
        // the page to the friend state and opens the chat at once.
        RequestParams params = new RequestParams();
        params.put("tuiJianId", tuiJianId);
        LogUtils.i("URL_MUBIAORENJIESHOUTUIJIAN>>> http://203.0.113.10:8080/onehour_gateway/muBiaoRenJieShouTuiJian?" + "tuiJianId=" + tuiJianId);
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/muBiaoRenJieShouTuiJian", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if ("1".equals(code)) {
                        //接受成功，跳往聊天页
                        ToolLinlUtils.showToast(base, message);
                        btn_accept.setVisibility(View.VISIBLE);
                        btn_accept.setText("发送消息");
                        btn_ignore.setVisibility(View.GONE);
                        haoYouBiaoZhi="1";//影响下面点击事件的判断
                        rl_more_setting.setVisibility(View.VISIBLE);
                        // Uses the shared intent field, not a local, so it replaces whatever
                        // intent onClick stored there last.
                        intent = new Intent(base, ChatActivity.class);
                        if (isFromNameCard){
                            intent.putExtra("userId", haoYouXiangQingBean.yongHuId);
                        }else {
                            intent.putExtra("userId", yongHuId);
                        }
                        //优先传真实姓名，没有则传昵称
                        intent.putExtra("TeacherName", haoYouXiangQingBean.zhenShiXingMing != null ? haoYouXiangQingBean.zhenShiXingMing : haoYouXiangQingBean.niCheng);
                        intent.putExtra("TeacherUrl", haoYouXiangQingBean.touXiangUrl);
                        startActivity(intent);
                    } else {
                        ToolLinlUtils.showToast(base, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A failed request gives no feedback and leaves the buttons as they were.
            @Override
            public void onFail() {

            }
        });
    }
    /**
     * (好友互加的忽略调用 目标人忽略推荐信息接口（muBiaoRenHuLueTuiJian）)
     */
    private void muBiaoRenHuLueTuiJian() {
        // Ignores a recommendation by tuiJianId; on code "1" it shows the message and closes
        // without setting a result, so the caller gets no data back.
        RequestParams params = new RequestParams();
        params.put("tuiJianId", tuiJianId);
        LogUtils.i("URL_MUBIAORENJIESHOUTUIJIAN>>> http://203.0.113.10:8080/onehour_gateway/muBiaoRenHuLueTuiJian?" + "tuiJianId=" + tuiJianId);
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/muBiaoRenHuLueTuiJian", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.optString("code");
                    String message = object.optString("message");
                    if ("1".equals(code)) {
                        ToolLinlUtils.showToast(base, message);
                        // Closing only on code "1" keeps the page open with its buttons when the
                        // server refuses, after showing its message.
                        finish();
                    } else {
                        ToolLinlUtils.showToast(base, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // As with acceptance, a failed request shows nothing and keeps the page unchanged.
            @Override
            public void onFail() {

            }
        });
    }
}
