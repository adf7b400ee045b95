/*
 * Paged list of the user's transaction records, fetched ten per page from the gateway. onCreate
 * wires the XListView and loads page 1. Pull-to-refresh resets to page 1 and load-more raises
 * pageNum; isLoadMore tells the shared response handler whether to clear the adapter first and
 * which indicator to stop, and a failed load-more rolls pageNum back so the same page is asked for
 * again. Tapping a row opens JiaoYiDetailsActivity, and the adapter puts a year-month header over
 * a row whenever its month differs from the row above.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.JiaoYiJiLuBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.xlistviews.XListView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

/**
 * 交易记录
 */
public class TransactionRecordActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView listview;

    /**
     * Page to request next, starting at 1; onRefresh resets it and onLoadMore advances it.
     */
    private int pageNum = 1;
    /**
     * Mode of the request in flight: false replaces the list, true appends; set before every
     * getDataForNet call from the list callbacks.
     */
    private boolean isLoadMore = false;
    private TransactionRecordAdapter mAdapter;
    /**
     * Last parsed reply, replaced on every successful response.
     */
    private JiaoYiJiLuBean mJiaoYiJiLuBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_record);
        setTitleText("交易记录");
        showBack(true);
        ll_Top_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview = (XListView) findViewById(R.id.listview);
        mAdapter = new TransactionRecordAdapter(base);
        listview.setAdapter(mAdapter);
        listview.setPullRefreshEnable(true);
        // Load-more stays off until a response shows a full page.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position minus one gives the adapter index of the tapped row; its fields go to
                // the detail screen as extras, jiaoYiHao under the key yeWuId.
                JiaoYiJiLuBean.JiaoYiItem bean = mAdapter.getList().get(position - 1);
                Intent intent = new Intent(base, JiaoYiDetailsActivity.class);
                intent.putExtra("jinQian", bean.jinQian);
                intent.putExtra("caoZuoLeiXingStr", bean.caoZuoLeiXingStr);
                intent.putExtra("caoZuoRiQiStr", bean.caoZuoRiQiStr);
                intent.putExtra("yeWuId", bean.jiaoYiHao);
                intent.putExtra("shuoMing", bean.shuoMing);
                startActivity(intent);
            }
        });

        getDataForNet();

    }

    private void getDataForNet() {

        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        // Both type filters are sent as "0" and the page size as 10, which the full-page check in
        // the reply handler relies on.
        params.put("jiaoYiLeiXing", "0");
        params.put("caoZuoLeiXing", "0");
        params.put("dangQianYeMa", String.valueOf(pageNum));
        params.put("meiYeShuLiang", "10");

        LogUtils.i("交易记录>>>  http://203.0.113.10:8080/onehour_gateway/jiaoYiJiLu?" + params.toString());
        // The dialog shown here is dismissed in both onOk and onFail.
        showProgressDialog();
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/jiaoYiJiLu", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(final String result) {
                mJiaoYiJiLuBean = GsonUtils.json2Bean(result, JiaoYiJiLuBean.class);
                if ("1".equals(mJiaoYiJiLuBean.code)) {
                    if (!isLoadMore) { //是否加载更多 false刷新 true加载更多
                        // A refresh drops the old rows before adding page 1, so rows are not shown
                        // twice.
                        mAdapter.clearAll();
                    }
                    if (mJiaoYiJiLuBean.list != null && mJiaoYiJiLuBean.list.size() > 0) {//不为空以及大于0条
                        mAdapter.addList(mJiaoYiJiLuBean.list);
                    }
                    // Fewer than 10 rows marks the last page: e.g. 7 rows turn load-more off,
                    // while 10 rows keep it on for one more request.
                    if (mJiaoYiJiLuBean.list != null && mJiaoYiJiLuBean.list.size() < 10) {
                        listview.setPullLoadEnable(false);
                    } else {
                        listview.setPullLoadEnable(true);
                    }
                    this.stopListRefresh();
                } else {
                    ToolLinlUtils.showToast(base, mJiaoYiJiLuBean.message);
                    if (isLoadMore) {
                        pageNum--; // the page was not read: the next load-more asks for it again
                    }
                    this.stopListRefresh();
                }
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                if (isLoadMore) {
                    pageNum--; // the page was not read: the next load-more asks for it again
                }
                this.stopListRefresh();
                dismissProgressDialog();
            }

            // Stops the footer spinner after a load-more and the header spinner after a refresh,
            // matching the request mode.
            void stopListRefresh() {
                if (isLoadMore) {
                    listview.stopLoadMore();
                } else {
                    listview.stopRefresh();
                }
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRefresh() {
        isLoadMore = false;
        pageNum = 1;
        // Load-more is blocked while the refresh runs; the reply turns it back on only if page 1
        // comes back full.
        listview.setPullLoadEnable(false);
        getDataForNet();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // The page is advanced before the request; both failure paths undo it.
        pageNum++;
        getDataForNet();
    }

    class TransactionRecordAdapter extends ListItemAdapter<JiaoYiJiLuBean.JiaoYiItem> {

        public TransactionRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(base, R.layout.adapter_jiaoyi_item, null);
                holder.tv_year_month = (TextView) convertView.findViewById(R.id.tv_year_month);
                holder.tv_caozuo_leixing = (TextView) convertView.findViewById(R.id.tv_caozuo_leixing);
                holder.tv_jinqian = (TextView) convertView.findViewById(R.id.tv_jinqian);
                holder.tv_beizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
                holder.tv_month_day_time = (TextView) convertView.findViewById(R.id.tv_month_day_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still show the header, so it is hidden first and shown again
            // below only when needed.
            holder.tv_year_month.setVisibility(View.GONE);

            JiaoYiJiLuBean.JiaoYiItem bean = myList.get(position);

            holder.tv_caozuo_leixing.setText(bean.caoZuoLeiXingStr);
            holder.tv_jinqian.setText("￥" + bean.jinQian);
            if (!TextUtils.isEmpty(bean.shuoMing)) {
                holder.tv_beizhu.setVisibility(View.VISIBLE);
                holder.tv_beizhu.setText(bean.shuoMing);
            } else {
                holder.tv_beizhu.setVisibility(View.GONE);
            }
            // caoZuoRiQiStr must be a date and a time separated by one space, the date as
            // year-month-day with dashes and the time as hour:minute:second with colons; the row
            // shows month-day and hour:minute, dropping year and seconds.
            String[] time = bean.caoZuoRiQiStr.split(" ");
            String[] year_month_day = time[0].split("-");
            String[] hour_min_sec = time[1].split(":");
            String year = year_month_day[0];
            String month = year_month_day[1];
            String day = year_month_day[2];

            String hour = hour_min_sec[0];
            String min = hour_min_sec[1];
            String s = hour_min_sec[2];

            // Year and month joined with no separator form the grouping key cached on the bean,
            // which the following row compares against.
            bean.year_month = year + month;
            holder.tv_month_day_time.setText(month + "-" + day + "  " + hour + ":" + min);

            // The first row always carries a header; later rows get one only when their key
            // differs from the key cached on the previous item.
            if (position == 0) {//第一条先显示年月
                holder.tv_year_month.setVisibility(View.VISIBLE);
                holder.tv_year_month.setText(year + "年" + month + "月");
            } else {
                JiaoYiJiLuBean.JiaoYiItem lastItem = myList.get(position - 1);
                if (!bean.year_month.equals(lastItem.year_month)) {
                    holder.tv_year_month.setVisibility(View.VISIBLE);
                    holder.tv_year_month.setText(year + "年" + month + "月");
                }

            }
            return convertView;
        }
    }

    /**
     * Holds a row's views and is stored as the convertView tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView tv_year_month;
        TextView tv_caozuo_leixing;
        TextView tv_jinqian;
        TextView tv_beizhu;
        TextView tv_month_day_time;
    }
}
