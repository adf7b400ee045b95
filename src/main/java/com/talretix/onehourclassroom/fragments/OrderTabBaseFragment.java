/*
 * Shows a day's orders in a pull-to-refresh XListView, filtered by the shiYongZhuangTai value that
 * each subclass supplies, and lets the user confirm one order with a code typed into the host
 * activity. Setup runs in order: onCreate reads keTangId and registers a broadcast receiver,
 * initData fixes the status filter and today's date string, and initView binds the list and the
 * activity's confirm button and then calls getData. getData posts the query, rebuilds list from
 * the response, pushes two summary values to OrderManagerActivity and hands the rows to
 * OrderAdapter. Tapping a row's tv_ok stores its position in flag, and the confirm button then
 * posts the code with that row's id. A "com.shijian" broadcast replaces the start date and
 * reloads.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.OrderManagerActivity;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.xlistviews.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.activity.ChatActivity;

/**
 * 订单Fragment的父类
 */
public abstract class OrderTabBaseFragment extends FragmentLin {

    /**
     * Created in initView; stopListRefresh null-checks it because a response callback can arrive
     * after the view is gone.
     */
    private XListView lv = null;
    private int shiYongZhuangTai = 0;//使用状态
    /**
     * Cached in onCreate and used by getData's callback to call setBottomData; it is not refreshed
     * if the host activity is recreated.
     */
    private OrderManagerActivity orderActivity = null;
    private SharedPreferences sp = null;
    private String keTangId = null;
    /**
     * Today's date parts from initData; currentMonth keeps Calendar's zero-based month, so one is
     * added when the date string is built.
     */
    private int currentYear=0;
    private int currentMonth=0;
    private int currentDay=0;
    /**
     * Registered with the activity in onCreate and unregistered in onDestroy; the two calls must
     * stay paired.
     */
    private MyBroadcastReceiver mbr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be an OrderManagerActivity, because the cast below throws
        // ClassCastException for any other activity.
        super.onCreate(savedInstanceState);

        orderActivity = (OrderManagerActivity) getActivity();
        registerReceiver();
        // getString returns the " " default when the key is missing, so keTangId is normally
        // non-null and is still sent by getData.
        sp = getActivity().getSharedPreferences("KETANGID", Context.MODE_PRIVATE);
        keTangId = sp.getString("keTangId", " ");
    }

    @Override
    protected int layoutResId() {
        return R.layout.activity_list_activity;
    }

    @Override
    protected void initData() {

        // Read once here, so a subclass's value cannot change after the first load.
        shiYongZhuangTai = shiYongZhuangTai();
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DAY_OF_MONTH);
        // Builds the start date with no zero padding; for month index 4 and day 3 this gives year
        // + "-5-3", to which getData later appends the time parts.
        kaiShiShiJian=String.valueOf(currentYear)+"-"+String.valueOf(currentMonth+1)+"-"+String.valueOf(currentDay);

    }

    @Override
    protected void initView() {

        // initData must already have run, because getData, called at the end of this method, reads
        // kaiShiShiJian and shiYongZhuangTai.
        lv = (XListView) layout.findViewById(R.id.lv_listActivity);
        // With pull-load disabled, the list only offers pull-to-refresh, which resets pageNum to
        // 1.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(mIXListViewListener);
        adapter = new OrderAdapter(getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnScrollListener(onScrollListener);

        ((OrderManagerActivity)getActivity()).btn_confirmUses.setOnClickListener(confirmUses = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.btn_confirm_uses){
                    RequestParams params = new RequestParams();
                    // trim never returns null, so usesNumber is always non-null and only the list
                    // checks decide whether the request goes out.
                    final String usesNumber = ((OrderManagerActivity)getActivity()).ed_shiYongMa.getText().toString().trim();
                    //使用码
                    if(usesNumber!=null){
                        params.put("shiYongMa",usesNumber);
                    }

                    //课堂订单上课时间ID
                    if(list.size()>0&&list.get(flag).dingDanShangKeShiJianId!=null)
                    {
                        params.put("dingDanShangKeShiJianId",list.get(flag).dingDanShangKeShiJianId);}

                    // The request is sent only when rows exist and the chosen row has an id;
                    // otherwise the tap does nothing.
                    if (list.size() > 0 && usesNumber != null&&list.get(flag).dingDanShangKeShiJianId!=null) {
                    MyApp.getInstance().asyncHttpClient.post("http://203.0.113.10:8080/onehour_gateway/keTangDingDanQueRenShiYong", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Decodes the body with the platform default charset.
                            String result=new String(responseBody);
                            try {
                                SysooLin.i("shiYongMa: "+result);
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code");
                                String message = jsonObject.optString("message");
                                // Code "1" marks the chosen row as used locally and redraws the
                                // list, so its tv_ok is hidden without reloading from the server.
                                if(code.equals("1")){
                                    list.get(flag).zhuangTai="已使用";
                                    ToolLinlUtils.showToast(getActivity(), "已确认使用");
                                    adapter.notifyDataSetChanged();

                                }else if(code.equals("-4")){
                                    ToolLinlUtils.showToast(getActivity(), message);
                                }else {
                                ToolLinlUtils.showToast(getActivity(), "使用码不正确");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });}


                }
            }
        });


        getData();
    }
    /**
     * Hides the soft keyboard only when the window is not already set to keep it hidden and a view
     * holds focus, because hideSoftInputFromWindow needs that view's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getActivity().getWindow().getAttributes().softInputMode!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(getActivity().getCurrentFocus()!=null)
            {imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }
    }

    /**
     * Flag 0 asks the input method to show for this field without forcing it.
     */
    private void displayKeyboard(EditText editText) {
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    private AbsListView.OnScrollListener onScrollListener= new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the drag state reacts; fling and idle states fall through to default and leave
            // the input bar as it is.
            switch (scrollState){
                // 用户手指拖动列表时收起键盘和使用码输入栏
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // After the bar is hidden, flag still holds the last chosen row, so reopening
                    // the bar through tv_ok sets it again.
                    hideKeyboard();
                    ((OrderManagerActivity)getActivity()).ll_confirmShiYongMa
                            .setVisibility(View.GONE);
                    break;
                default:
                    break;

            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    /**
     * Together with pageNum this records the request's direction, so stopListRefresh stops the
     * matching list indicator.
     */
    private boolean isLoadMore = false;
    private int pageNum = 1;

    private XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // A refresh restarts from the first page.
            isLoadMore = false;
            pageNum = 1;
            getData();

        }

        @Override
        public void onLoadMore() {
            isLoadMore = true;
            // Moves to the next page before calling getData, which sends pageNum as dangQianYeMa.
            pageNum++;
            getData();

        }
    };
    /**
     * Null until the first non-empty response; each such response replaces it with a new list
     * instead of appending to it.
     */
    private List<OrderItem> list = null;
    String kaiShiShiJian;
    private String jieShuShiJian;

    /**
     * Builds and posts the list query, then handles the result in the callback below; it is called
     * from initView, the refresh listener and the broadcast receiver.
     */
    public void getData(){

        RequestParams params = new RequestParams();

        if(keTangId!=null){
            params.put("keTangId",keTangId );
        }

        params.put("dangQianYeMa",pageNum);
        // Asks for eight rows per page.
        params.put("meiYeShuLiang", 8);
        params.put("kaiShiShiJian", kaiShiShiJian+":00:00:00" );
        // Always derived from the current kaiShiShiJian right before sending, so both bounds fall
        // on the same day.
        jieShuShiJian=kaiShiShiJian+":23:59:59";
        params.put("jieShuShiJian",jieShuShiJian);
        params.put("shiYongZhuangTai", shiYongZhuangTai);

        SysooLin.i("http://203.0.113.10:8080/onehour_gateway/huoQuKeTangDingDan?"+params.toString());

        // CommLinUtils.startHttpList calls onOk with the parsed array or onFail, and both paths
        // end in stopListRefresh.
        CommLinUtils.startHttpList(getActivity(),"http://203.0.113.10:8080/onehour_gateway/huoQuKeTangDingDan", params, new CommLinUtils.HttpListCallBack() {
            @Override
            public void onOk(JSONArray array) {

                try{

                    // An empty array leaves the previous list and summary values in place.
                    if(array.length()>0){

                        // Only the first element is read; it holds the two summary strings and the
                        // order rows.
                        JSONObject jsonLin = array.optJSONObject(0);

                        /**
                         * 今日预约数
                         */
                        String jinRiYuYueShu = jsonLin.optString("jinRiYuYueShu");
                        /**
                         * 今日应收
                         */
                        String jinRiYingShou = jsonLin.optString("jinRiYingShou");
                        // The fragment may be detached by the time the response arrives, and the
                        // UI casts below need a live activity.
                        if(getActivity()==null){
                            return;
                        }
                        ((OrderManagerActivity)getActivity()).tv_jinRiYuYueShu.setText(jinRiYuYueShu);
                        ((OrderManagerActivity)getActivity()).tv_jinRiYingShou.setText(jinRiYingShou);
                        orderActivity.setBottomData(jinRiYuYueShu, jinRiYingShou);

                        String changDiDingDanList = jsonLin.optString("changDiDingDanList");

                        // changDiDingDanList comes back as a string and is parsed a second time
                        // here, so a malformed value lands in the JSONException handler.
                        JSONArray array1 = new JSONArray(changDiDingDanList);

                        list = new ArrayList<>();

                        for (int i = 0; i < array1.length(); i++) {

                            JSONObject json = array1.optJSONObject(i);

                            String dingDanShangKeShiJianId = json.optString("dingDanShangKeShiJianId");

                            String xiaDanShiJian = json.optString("xiaDanShiJian");
                            String xiaDanRenXingMing = json.optString("xiaDanRenXingMing");
                            String shiYongShiJian = json.optString("shiYongShiJian");
                            String shiYongRenDianHuaHaoMa = json.optString("shiYongRenDianHuaHaoMa");
                            String shiYongRenYongHuId = json.optString("shiYongRenYongHuId");
                            String zhuangTai = json.optString("zhuangTai");
                            String benCiFeiYong = json.optString("benCiFeiYong");
                            // optString returns an empty string for a missing key, so every
                            // OrderItem field is non-null.
                            list.add(new OrderItem(dingDanShangKeShiJianId,xiaDanShiJian,xiaDanRenXingMing,shiYongShiJian,shiYongRenDianHuaHaoMa,shiYongRenYongHuId,zhuangTai,benCiFeiYong));
                        }

                    }

                    if(list!=null){
                        SysooLin.i(list.size());
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

                // Runs even after a JSONException, so the adapter gets whatever list already held.
                if(list!= null){
                    adapter.setList(list);
                }
                stopListRefresh();
            }
            @Override
            public void onFail() {

                stopListRefresh();

            }
            void stopListRefresh(){

                // isLoadMore was set by the listener that started this request, so the matching
                // indicator is stopped.
                if(isLoadMore){

                    lv.stopLoadMore();

                }else{

                    if(lv!=null){
                        lv.stopRefresh();
                    }

                }
            }
        });
    }

    /**
     * 使用状态
     * @return
     */
    protected abstract int shiYongZhuangTai();

    private OrderAdapter adapter = null;
    private View.OnClickListener confirmUses;
    /**
     * Position in list of the row whose code is being confirmed; set by tv_ok and read by
     * confirmUses.
     */
    private int flag=0;
    /**
     * Holds one order row as the strings read from the response, with no parsing or checks.
     */
    class OrderItem{

        public OrderItem(String dingDanShangKeShiJianId, String xiaDanShiJian, String xiaDanRenXingMing, String shiYongShiJian, String shiYongRenDianHuaHaoMa, String shiYongRenYongHuId, String zhuangTai, String benCiFeiYong) {
            this.dingDanShangKeShiJianId=dingDanShangKeShiJianId;
            this.xiaDanShiJian = xiaDanShiJian;
            this.xiaDanRenXingMing = xiaDanRenXingMing;
            this.shiYongShiJian = shiYongShiJian;
            this.shiYongRenDianHuaHaoMa = shiYongRenDianHuaHaoMa;
            this.shiYongRenYongHuId = shiYongRenYongHuId;
            this.zhuangTai = zhuangTai;
            this.benCiFeiYong = benCiFeiYong;
        }
        String dingDanShangKeShiJianId;
        /**
         * 下单时间
         */
        String xiaDanShiJian;
        /**
         * 下单人姓名
         */
        String xiaDanRenXingMing;
        /**
         * 使用时间
         */
        String shiYongShiJian;
        /**
         * 使用人电话号码
         */
        String shiYongRenDianHuaHaoMa;
        /**
         * 使用人用户ID
         */
        String shiYongRenYongHuId;
        /**
         * 状态
         */
        String zhuangTai;
        /**
         * 本次费用
         */
        String benCiFeiYong;
    }

    /**
     * Inflates view_order_item rows and wires each row's call, chat and confirm controls; myList
     * and context come from ListItemAdapter.
     */
    class OrderAdapter extends ListItemAdapter<OrderItem> implements View.OnClickListener{

        public OrderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            HolderView holder = null;
            // Recycled views reuse the HolderView kept in their tag, so findViewById runs only
            // once per inflated row.
            if(v == null){
                v = View.inflate(context, R.layout.view_order_item,null);
                holder = new HolderView();

                holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
                holder.tv_orderTime = (TextView)v.findViewById(R.id.tv_orderTime);
                holder.tv_outTime = (TextView) v.findViewById(R.id.tv_outTime);
                holder.tv_money = (TextView)v.findViewById(R.id.tv_money);
                holder.iv_sendMsg = (ImageView)v.findViewById(R.id.iv_sendMsg);
                holder.iv_callPhone =(ImageView)v.findViewById(R.id.iv_callPhone);

                holder.tv_state = (TextView)v.findViewById(R.id.tv_state);

                holder.tv_ok = (TextView)v.findViewById(R.id.tv_ok);

                v.setTag(holder);

            }else{
                holder = (HolderView)v.getTag();
            }

            final OrderItem item = myList.get(position);

            holder.tv_name.setText(item.xiaDanRenXingMing);
            holder.tv_orderTime.setText(item.xiaDanShiJian);
            holder.tv_outTime.setText("使用时间 "+item.shiYongShiJian);
            holder.tv_money.setText("¥"+item.benCiFeiYong);
            holder.tv_state.setText(item.zhuangTai);

            // Listeners are set again on every bind so a recycled row acts on its current item,
            // not on the one it first showed.
            holder.iv_callPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.shiYongRenDianHuaHaoMa!=null){
                        // ACTION_DIAL opens the dialer with the number filled in and places no
                        // call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.shiYongRenDianHuaHaoMa));
                        startActivity(intent);
                    }
                }
            });

            holder.iv_sendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ChatActivity with chatType 1, the user id and the name from the order.
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("chatType", 1);
                    intent.putExtra("userId", list.get(position).shiYongRenYongHuId);
                    intent.putExtra("TeacherName",item.xiaDanRenXingMing);
                    startActivity(intent);
                }
            });
            // Statuses are compared as literal server strings, so a status string that matches
            // none of them leaves tv_ok as it was.
            if(item.zhuangTai.equals("已使用")||item.zhuangTai.equals("已过期")){//已使用或已过期
                holder.tv_ok.setVisibility(View.INVISIBLE);
            }
            if(item.zhuangTai.equals("未使用")){//未使用
                holder.tv_ok.setVisibility(View.VISIBLE);
            }

            holder.tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reveals the activity's code field, focuses it and shows the keyboard so the
                    // user can type at once.
                    if(v.getId()==R.id.tv_ok){

                        ((OrderManagerActivity)getActivity()).ll_confirmShiYongMa
                                .setVisibility(View.VISIBLE);
                        ((OrderManagerActivity)getActivity()).ed_shiYongMa
                                .setFocusableInTouchMode(true);
                        ((OrderManagerActivity)getActivity()).ed_shiYongMa.requestFocus();
                        displayKeyboard(((OrderManagerActivity)getActivity()).ed_shiYongMa);
                        ((OrderManagerActivity)getActivity()).ed_shiYongMa.isCursorVisible();
                        ((OrderManagerActivity)getActivity()).btn_confirmUses.setOnClickListener(confirmUses);// 确认按钮提交本页的订单
                        // Recorded last, so the confirm button later submits the code for this
                        // row.
                        flag=position;
                    }
                }
            });

            return v;
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.tv_ok){

                ((OrderManagerActivity)getActivity()).ll_confirmShiYongMa
                        .setVisibility(View.VISIBLE);
                ((OrderManagerActivity)getActivity()).ed_shiYongMa
                        .setFocusable(true);
                ((OrderManagerActivity)getActivity()).btn_confirmUses.setOnClickListener(this);

            }
        }

        /**
         * Caches each row's child views so a recycled row skips the lookups.
         */
        class HolderView{

            /**
             * 下单人姓名
             */
            TextView tv_name;
            /**
             * 订单时间
             */
            TextView tv_orderTime;
            /**
             * 使用时间
             */
            TextView tv_outTime;
            /**
             * 金额
             */
            TextView tv_money;
            /**
             * 发送信息
             */
            ImageView iv_sendMsg;
            /**
             * 打电话
             */
            ImageView iv_callPhone;
            TextView tv_state;
            TextView tv_ok;
        }
    }
    /**
     * Listens on the host activity for the "com.shijian" action, so the activity must be attached
     * when onCreate runs.
     */
    private void registerReceiver(){


        mbr = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.shijian");
        getActivity().registerReceiver(mbr, filter);

    }
    /**
     * Throws IllegalArgumentException if mbr is not registered with the activity; onDestroy
     * catches this.
     */
    private void unregisterReceiver(){
        getActivity().unregisterReceiver(mbr);
    }
    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Takes the chosen start date from the "beSelectedTime" extra and reloads with the
            // current page settings.
            if(intent.getAction().equals("com.shijian")){
                kaiShiShiJian=intent.getStringExtra("beSelectedTime");
                jieShuShiJian=intent.getStringExtra("beSelectedTime2");

                getData();
            }

        }



    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as a missing activity or a receiver that is not
        // registered, is swallowed so destruction can finish.
        try{
            unregisterReceiver();
        }catch(Exception e){

        }

    }

}
