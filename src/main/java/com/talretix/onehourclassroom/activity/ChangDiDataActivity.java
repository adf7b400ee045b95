/*
 * Lets the user view and edit one classroom's venue profile: its name, floor area, opening hours,
 * map location and avatar image. Every server call is keyed by the keTangId that is read from the
 * "KETANGID" preferences each time it is needed. On create, a progress dialog is shown and
 * getChangDiData fills the form from the server. The save button posts the form fields. The hour
 * popup, the avatar picker and the map screen each work on their own, and the map and avatar
 * results are posted straight away through their own requests rather than by the save button.
 */
package com.talretix.onehourclassroom.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.AddPhotoActivity;
import com.talretix.onehourclassroom.utils.BitmapLinUtils;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.FilterUtil;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.GetPictureFragment;
import com.talretix.onehourclassroom.view.PickerView;
import com.talretix.onehourclassroom.view.PopupWindowLin;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场地资料
 */
public class ChangDiDataActivity extends BaseActivity {

    /**
     * Same object as this; the picture listener uses it as the Context when resolving the picked
     * image's path.
     */
    private ChangDiDataActivity instance;
    private EditText ed_changDiName, ed_changDiMianJi;
    private String keTangId;
    private String input_changDiMingCheng = null;
    private int input_changDiMianJi = 0;
    private int input_kaiShiYinYeShiJian = 0;
    private int input_jieShuYinYeShiJian = 0;
    private TextView tvBeginTime, tvEndTime;
    /**
     * Raw strings from the last fetch; the two hour fields hold a bare hour such as "9", which is
     * shown as "9:00".
     */
    private String changDiMingCheng = null;
    private String changDiMianJi = null;
    private String kaiShiYinYeShiJian = null;
    private String jieShuYinYeShiJian = null;
    /**
     * Latitude and longitude; they stay null until the server's fetch reply carries
     * "weiDu"/"jingDu" or the map screen returns a result.
     */
    private Double weidu, jingdu;
    private PopupWindow pwKeCheng;
    /**
     * The current values of the two pickers; they start equal to the pickers' initial selections
     * and reach the time text views only when the confirm button is pressed.
     */
    private String leftTime = "09:00";
    private String rightTime = "18:00";
    private File fileImage = null;
    private CircleImageView civ_userIcon;

    /**
     * Shows the picked image at once, turns its Uri into a file path and uploads it; a successful
     * upload then reloads the whole form from the server.
     */
    private GetPictureFragment.OnGetPictureListener mOnGetPictureListener = new GetPictureFragment.OnGetPictureListener() {

        @Override
        public void onComplete(Uri uri) {

            civ_userIcon.setImageURI(uri);

            fileImage = new File(BitmapLinUtils.getPathUri(instance, uri));
            SysooLin.i("FileImage" + fileImage);
            upLoadUserPhoto(fileImage);


        }

        @Override
        public void onCancel() {


        }
    };
    private SharedPreferences sharedPreferences = null;

    /**
     * The progress dialog opened here is closed by either callback of getChangDiData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changdi_data);
        instance = this;
        setTitleText("场地资料");
        setEventText("保存");
        showProgressDialog();
        getChangDiData();

    }

    /**
     * Binds the form views and click targets, and builds the hour popup so that pwKeCheng exists
     * before the time row, the back key or onBackPressed touch it.
     */
    @Override
    protected void initView() {

        civ_userIcon = (CircleImageView) findViewById(R.id.civ_user_img);
        ed_changDiName = (EditText) findViewById(R.id.ed_changdi_name);
        ed_changDiMianJi = (EditText) findViewById(R.id.ed_changdi_mianji);
        tvBeginTime = (TextView) findViewById(R.id.tv_begin_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        // setFilters replaces any filters already on the field, so the emoji filter is the only
        // filter on either input.
        ed_changDiName.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});
        ed_changDiMianJi.setFilters(new InputFilter[]{FilterUtil.FILTER_EMOJI});

        findViewById(R.id.changdi_xiangce).setOnClickListener(this);
        findViewById(R.id.changdi_address).setOnClickListener(this);
        findViewById(R.id.ll_keShiSettings).setOnClickListener(this);
        findViewById(R.id.li_time).setOnClickListener(this);
        findViewById(R.id.civ_user_img).setOnClickListener(this);
        tv_Top_Event.setOnClickListener(this);

        initPopWindow();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initData() {


    }

    /**
     * Every click first hides the soft keyboard. The popup's cancel and confirm buttons arrive
     * here too, because initPopWindow registers this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        closeSoftKey();
        switch (v.getId()) {
            // Save: builds the request from the form. A field that fails to parse is left out of
            // the request, and the request is still sent.
            case R.id.tv_Top_Event:
                RequestParams paramsSave = new RequestParams();
                sharedPreferences = getSharedPreferences("KETANGID", MODE_PRIVATE);
                // getString returns the default, a single space, when no id has been stored; that
                // value is then sent as keTangId.
                keTangId = sharedPreferences.getString("keTangId", " ");
                if (keTangId != null) {
                    paramsSave.put("keTangId", keTangId);
                }

                paramsSave.put("changDiMing", ed_changDiName.getText().toString());

                try {
                    // For example, "120" becomes 120. Input such as "120.5" or an empty field
                    // throws, so a toast is shown and keTangMianJi is not added.
                    input_changDiMianJi = Integer.parseInt(ed_changDiMianJi.getText().toString());
                    paramsSave.put("keTangMianJi", input_changDiMianJi);
                } catch (Exception e) {
                    ToolLinlUtils.showToast(base, "空间面积输入格式错误，请输入数字");
                }

                try {
                    String beginTime = tvBeginTime.getText().toString().trim();
                    String endTime = tvEndTime.getText().toString().trim();
                    // The hour is the text before the first colon: "09:00" gives "09", which
                    // becomes 9. Text with no colon makes indexOf return -1, so substring throws,
                    // and the catch below skips both the hours and the coordinates.
                    input_kaiShiYinYeShiJian = Integer.parseInt(beginTime.substring(0, beginTime.indexOf(":")));
                    input_jieShuYinYeShiJian = Integer.parseInt(endTime.substring(0, endTime.indexOf(":")));
                    // The end hour must be strictly greater than the start hour. With 09 and 18
                    // both are sent, but with 18 and 09, or with 10 and 10, a toast is shown and
                    // no request is made.
                    if (input_jieShuYinYeShiJian > input_kaiShiYinYeShiJian) {
                        paramsSave.put("kaiShiYinYeShiJian", input_kaiShiYinYeShiJian);
                        paramsSave.put("jieShuYinYeShiJian", input_jieShuYinYeShiJian);
                    } else {
                        showToast("结束时间必须大于开始时间");
                        return;
                    }
                    // Coordinates are sent only when they are known and not zero; the 0.0 default
                    // that the map result can produce is therefore left out.
                    if (weidu != null && weidu != 0) {
                        paramsSave.put("weiDu", weidu);
                    }
                    if (jingdu != null && jingdu != 0) {
                        paramsSave.put("jingDu", jingdu);
                    }


                } catch (Exception e) {
                    ToolLinlUtils.showToast(base, "营业时间请输入 数字~数字 的格式");

                }

                // Only a reply whose "code" is "1" shows the server's message and closes the
                // screen; other codes and network failures show nothing.
                MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/xiuGaiKeTangJiBenXingXi", paramsSave, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        // The reply bytes are decoded with the platform default charset before
                        // JSON parsing.
                        String s = new String(bytes);
                        try {
                            SysooLin.i("keTangSetting:" + s);
                            JSONObject js = new JSONObject(s);
                            String code = js.optString("code");
                            String message = js.optString("message");

                            if (code.equals("1")) {
                                ToolLinlUtils.showToast(base, message);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
                break;

            case R.id.changdi_address:
                // The current coordinates are passed when known, so the map can start at the saved
                // spot. Request code 18 is the one onActivityResult checks for.
                Intent intent2 = new Intent(base, BaiduMapSelectActivity.class);
                if (weidu != null) {

                    intent2.putExtra("latitude", weidu);
                }
                if (jingdu != null) {
                    intent2.putExtra("longitude", jingdu);
                }
                startActivityForResult(intent2, 18);

                break;
            case R.id.changdi_xiangce:
                // The photo album screen gets the same keTangId taken from preferences.
                Intent intent3 = new Intent(base, AddPhotoActivity.class);
                sharedPreferences = getSharedPreferences("KETANGID", MODE_PRIVATE);
                keTangId = sharedPreferences.getString("keTangId", " ");
                intent3.putExtra("keTangId", keTangId);
                startActivity(intent3);
                break;
            case R.id.ll_keShiSettings:
                startActivity(new Intent(base, ClassManagerActivity.class));

                break;
            case R.id.civ_user_img:

                // Item index 0 opens the picture fragment tagged "camera" with false as its second
                // argument; any other index passes true and uses the tag "picture". Both deliver
                // to mOnGetPictureListener.
                new PopupWindowLin(this, new PopupWindowLin.OnSelectItem() {
                    @Override
                    public void onIndex(int i) {

                        if (i == 0) {
                            GetPictureFragment.newInstance(2, false, false,
                                    mOnGetPictureListener).show(getSupportFragmentManager(), "camera");
                        } else {
                            GetPictureFragment.newInstance(2, true, false,
                                    mOnGetPictureListener).show(getSupportFragmentManager(), "picture");
                        }

                    }
                }).showAtLocation(getTopEventView(), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.li_time:
                // The popup is anchored at the bottom of the root layout.
                pwKeCheng.showAtLocation((View) findViewById(R.id.ll_main),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            // Cancel closes the popup without touching the text views, although leftTime and
            // rightTime keep whatever the pickers were scrolled to.
            case R.id.btn_quxiao:
                pwKeCheng.dismiss();
                break;
            case R.id.btn_queding:
                pwKeCheng.dismiss();

                // Confirm copies the picker values, for example "09:00" and "18:00", into the text
                // views that the save path later parses.
                tvBeginTime.setText(leftTime);
                tvEndTime.setText(rightTime);

                break;
        }
    }

    /**
     * Loads the venue data and fills the form. Each array element overwrites the same fields, so
     * with several elements the last one wins. An upload that succeeds calls this again to refresh
     * the avatar from touXiangUrl.
     */
    public void getChangDiData() {
        RequestParams params = new RequestParams();
        sharedPreferences = getSharedPreferences("KETANGID", MODE_PRIVATE);
        keTangId = sharedPreferences.getString("keTangId", " ");
        params.put("keTangId", keTangId);
        CommLinUtils.startHttpList(base, "http://203.0.113.10:8080/onehour_gateway/huoQuChangDiZiLiao", params, new CommLinUtils.HttpListCallBack() {
            @Override
            public void onOk(JSONArray array) {

                for (int i = 0; i < array.length(); i++) {

                    JSONObject obj = array.optJSONObject(i);

                    String touXiangUrl = obj.optString("touXiangUrl");
                    //场地图像
                    ImageLoader.getInstance().displayImage(touXiangUrl, civ_userIcon);

                    changDiMingCheng = obj.optString("changDiMingCheng");
                    changDiMianJi = obj.optString("changDiMianJi");
                    kaiShiYinYeShiJian = obj.optString("kaiShiYinYeShiJian");
                    jieShuYinYeShiJian = obj.optString("jieShuYinYeShiJian");
                    Log.e("weiDu", "" + obj.optDouble("weiDu"));
                    Log.e("weiDu", "" + obj.optDouble("jingDu"));

                    // The has checks keep the earlier coordinates when the reply leaves a key out.
                    if (obj.has("weiDu")) {
                        weidu = obj.optDouble("weiDu");
                    }
                    if (obj.has("jingDu")) {
                        jingdu = obj.optDouble("jingDu");
                    }

                    System.out.println("转换的" + String.valueOf(weidu) + "    " + String.valueOf(jingdu));

                    ed_changDiName.setText(changDiMingCheng);
                    ed_changDiMianJi.setText(changDiMianJi);
                    // An empty hour leaves the text view as it was; a bare hour such as "9" is
                    // shown as "9:00", which the save path reads back as 9.
                    if (kaiShiYinYeShiJian.trim() != null && !"".equals(kaiShiYinYeShiJian.trim())) {
                        tvBeginTime.setText(kaiShiYinYeShiJian.trim() + ":00");
                    }
                    if (jieShuYinYeShiJian.trim() != null && !"".equals(jieShuYinYeShiJian.trim())) {
                        tvEndTime.setText(jieShuYinYeShiJian.trim() + ":00");

                    }
                    dismissProgressDialog();
                }
                dismissProgressDialog(); // also when the list is empty
            }

            @Override
            public void onFail() {
                dismissProgressDialog();

            }
        });


    }

    /**
     * Builds the hour popup with two identical lists of whole hours. Hours under 10 are
     * zero-padded: i = 5 gives "05:00" and i = 14 gives "14:00". The list runs from "00:00" to
     * "23:00".
     */
    private void initPopWindow() {

        pwKeCheng = new PopupWindow(this);
        pwKeCheng.setFocusable(true);
        pwKeCheng.setOutsideTouchable(true);
        pwKeCheng.setBackgroundDrawable(new BitmapDrawable());
        View mMenuView = getLayoutInflater().inflate(
                R.layout.popupwindow_select_shangke_time, null);
        mMenuView.findViewById(R.id.btn_quxiao).setOnClickListener(this);
        mMenuView.findViewById(R.id.btn_queding).setOnClickListener(this);
        PickerView pickview;
        PickerView pickview2;
        pickview = (PickerView) mMenuView.findViewById(R.id.pickview);
        pickview2= (PickerView)mMenuView.findViewById(R.id.pickview2);

        // initPw sets the content, the size, the animation and the tap-outside rule on the same
        // popup instance.
        initPw(pwKeCheng, mMenuView);

        List<String> timeList = new ArrayList<>();
        int i = 0;
        for (; i < 24; i++) {
            if (i < 10) {
                timeList.add("0" + i + ":00");
            } else {
                timeList.add(i + ":00");
            }
        }
        List<String> timeList2 = new ArrayList<String>();
        for (i = 0; i < 24; i++) {
            if (i < 10) {
                timeList2.add("0" + i + ":00");
            } else {
                timeList2.add(i + ":00");
            }
        }

        pickview.setData(timeList);
        // These initial selections match the defaults of leftTime and rightTime, so confirming
        // without scrolling gives 09:00 to 18:00.
        pickview.setSelected("09:00");
        pickview2.setData(timeList2);
        pickview2.setSelected("18:00");

        // Each selection change overwrites the stored value immediately, before confirm is
        // pressed.
        pickview.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                leftTime = text;
            }
        });
        pickview2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                rightTime = text;
            }
        });

    }

    /**
     * Sets the popup to full width with content height. The touch listener closes the popup when a
     * finger lifts above the top edge of rela_futi, that is, on the area above the panel. It
     * returns true, so it consumes every touch on the root view.
     */
    private void initPw(final PopupWindow pwKeCheng2, final View mMenuView) {
        pwKeCheng2.setContentView(mMenuView);
        pwKeCheng2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pwKeCheng2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwKeCheng2.setFocusable(true);
        pwKeCheng2.setAnimationStyle(R.style.AnimBottom);
        pwKeCheng2.setBackgroundDrawable(new BitmapDrawable());
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.rela_futi).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        pwKeCheng2.dismiss();
                    }
                }
                return true;
            }
        });
    }


    /**
     * Posts the picked file as a multipart "touXiang" field with the keTangId. If the file cannot
     * be opened, the stack trace is printed and the request goes out without the image.
     */
    public void upLoadUserPhoto(File file) {
        RequestParams params = new RequestParams();

        sharedPreferences = getSharedPreferences("KETANGID", MODE_PRIVATE);
        keTangId = sharedPreferences.getString("keTangId", " ");
        params.put("keTangId", keTangId);


        try {
            params.put("touXiang", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/shangChuanKeTangTouXiang", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                try {
                    JSONObject js = new JSONObject(s);
                    String code = js.optString("code");
                    String message = js.optString("message");
                    // The reload comes before the toast so the form shows the server's new avatar
                    // URL.
                    if (code.equals("1")) {
                        getChangDiData();
                        ToolLinlUtils.showToast(base, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {


            }
        });

    }

    /**
     * The popup is dismissed before finishing so it is not left attached to a closing window.
     */
    @Override
    public void onBackPressed() {
        pwKeCheng.dismiss();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Only the first back-key event (repeat count 0) is handled here, and it returns true.
        // Other keys, and repeated back events, go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Log.e("back返回", "返回");
            pwKeCheng.dismiss();
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the map screen, request code 18, is handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) {
                // The stored coordinates are replaced too, so the next save sends the new
                // position. The boxed values from getDoubleExtra are never null, which means the
                // call below depends only on the address extra being present.
                weidu = data.getDoubleExtra("latitude", 0.0);
                jingdu = data.getDoubleExtra("longitude", 0.0);
                String currentLocationStr = data.getStringExtra("address");

                if (weidu != null && jingdu != null && currentLocationStr != null) {

                    xiuGaiChangDiLocation(weidu, jingdu, currentLocationStr);

                }

            }

        }

    }

    /**
     * Posts the chosen position and its address text. On code "1" a fixed success toast is shown;
     * other codes and failures are silent.
     */
    public void xiuGaiChangDiLocation(Double latitude, Double longitude, String locationAddress) {
        RequestParams params = new RequestParams();
        sharedPreferences = getSharedPreferences("KETANGID", MODE_PRIVATE);
        keTangId = sharedPreferences.getString("keTangId", " ");
        params.put("keTangId", keTangId);
        params.put("changDiWeiZhi", locationAddress);
        params.put("jingDu", longitude);
        params.put("weiDu", latitude);


        MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/xiuGaiChangDiWeiZhi", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                try {
                    JSONObject js = new JSONObject(s);
                    String code = js.optString("code");
                    String message = js.optString("message");

                    if (code.equals("1")) {

                        ToolLinlUtils.showToast(base, "场地位置修改成功");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });

    }


}
