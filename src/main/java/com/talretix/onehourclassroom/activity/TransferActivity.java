/*
 * Shows a searchable list of people the logged-in user can transfer money to, loaded from the
 * gateway once when the screen is created. The response holds two groups, recent transfer
 * recipients and friends. Each entry gets a group label in sortLetters, and the adapter draws a
 * header above the first row of each group. Each edit of the search box filters sourceList into a
 * new list for the adapter. Tapping a row opens TransferDetailsActivity with that person's id,
 * display name, avatar url and the available balance this screen received from its caller.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.ZhuanZhangYongHuLieBiaoBean;
import com.talretix.onehourclassroom.utils.CharacterParser;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 转账
 */
public class TransferActivity extends BaseActivity {

    private ListView listview;
    private EditText et_name;
    private TransferAdapter mAdapter;
    private CharacterParser characterParser;
    /**
     * Holds the last parsed server response; it is written only by the success callback of
     * getDataForNet.
     */
    private ZhuanZhangYongHuLieBiaoBean mZhuanZhangYongHuLieBiaoBean;
    //最近转账
    private List<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean> zuiJinList;
    //好友
    private List<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean> haoYouList;
    /**
     * Full, unfiltered list that filterData searches; it starts empty, so any typing before the
     * response arrives shows no rows.
     */
    private List<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean> sourceList = new ArrayList<>();
    //可用金额
    private String keYongJinE;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        setTitleText("转账");
        showBack(true);
        listview = (ListView) findViewById(R.id.listview);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter always starts from the whole sourceList rather than the rows on
                // screen, so deleting characters widens the result again.
                filterData(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The adapter starts with no rows; getDataForNet adds them when the response arrives.
        mAdapter = new TransferAdapter(base);
        listview.setAdapter(mAdapter);
        //listview ItemClick
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(base, TransferDetailsActivity.class);
                // position indexes the adapter's current list, which after filtering is the
                // filtered list, so the tapped row maps to the person actually shown.
                ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean zuiJinZhuanZhangRenBean = mAdapter.getList().get(position);
                intent.putExtra("yongHuId", zuiJinZhuanZhangRenBean.yongHuId);
                intent.putExtra("xianShiMing", zuiJinZhuanZhangRenBean.xianShiMing);
                intent.putExtra("touXiangUrl", zuiJinZhuanZhangRenBean.touXiangUrl);
                intent.putExtra("keYongJinE", keYongJinE);
                startActivity(intent);
            }
        });
        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();

        // The balance is only carried through to the details screen; it is null if the caller did
        // not supply it.
        keYongJinE = getIntent().getStringExtra("keYongJinE");

        getDataForNet();

    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean> filterDateList = new ArrayList<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean>();
        // Empty or all-space input (it was trimmed in onTextChanged) restores the full list by
        // handing sourceList itself to the adapter.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceList;
        } else {
            for (ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean sortContactsBean : sourceList) {
                String name = sortContactsBean.xianShiMing;
                // A row matches when the query occurs in the display name or in the getSelling
                // result for that name; no case folding is done, so matching is case-sensitive.
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr) || characterParser.getSelling(name).indexOf(filterStr) != -1) {
                    filterDateList.add(sortContactsBean);
                }
            }
        }
        // Replaces the adapter's rows, and the section headers are recomputed from the new list as
        // rows are drawn.
        mAdapter.setList(filterDateList);
    }


    /**
     * 获取用户列表
     */
    private void getDataForNet() {
        RequestParams mParams = new RequestParams();
        // The server selects the list by the logged-in user's id.
        mParams.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        LogUtils.i("转账用户列表>>>  http://203.0.113.10:8080/onehour_gateway/zhuanZhangYongHuLieBiao?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId());
        showProgressDialog();
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/zhuanZhangYongHuLieBiao", mParams, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String res) {
                mZhuanZhangYongHuLieBiaoBean = GsonUtils.json2Bean(res, ZhuanZhangYongHuLieBiaoBean.class);
                // Code "1" means success; any other code shows the server's message as a toast and
                // leaves the list unchanged.
                if ("1".equals(mZhuanZhangYongHuLieBiaoBean.code)) {
                    zuiJinList = mZhuanZhangYongHuLieBiaoBean.zuiJinZhuanZhangRenList;
                    haoYouList = mZhuanZhangYongHuLieBiaoBean.haoYouList;
                    //设置Sortkey最近转账
                    if ((zuiJinList != null) && (zuiJinList.size() > 0)) {
                        for (ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean bean : zuiJinList) {
                            // This label is both the header text and the section key: the section
                            // is its first character, and the two labels start with different
                            // characters, so the groups stay apart.
                            bean.sortLetters = "最近转账的人";
                        }
                        // Recent recipients are added before friends, so their group comes first
                        // and getPositionForSection finds its header at the top.
                        mAdapter.addList(zuiJinList);
                    }
                    //设置Sortkey好友
                    if ((haoYouList != null) && (haoYouList.size() > 0)) {
                        for (ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean bean : haoYouList) {
                            bean.sortLetters = "我的朋友";
                        }
                        mAdapter.addList(haoYouList);
                    }
                    if ((mAdapter.getList() != null) && (mAdapter.getList().size() > 0)) {
                        // sourceList takes the list returned by the adapter after both groups were
                        // added, so later searches cover recent recipients and friends together.
                        sourceList = mAdapter.getList();
                    } else {
                        sourceList = new ArrayList<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean>();
                    }

                } else {
                    ToolLinlUtils.showToast(base, mZhuanZhangYongHuLieBiaoBean.message);
                }
                // The progress dialog is dismissed on both the success and the server-error
                // branch, and in onFail.
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Row adapter that uses its SectionIndexer methods only inside getView, to decide which rows
     * carry a group header.
     */
    class TransferAdapter extends ListItemAdapter<ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean> implements SectionIndexer {

        public TransferAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                // A view is inflated only when the list has no recycled one; the ViewHolder is
                // kept in the view's tag so findViewById runs once per inflated row.
                convertView = View.inflate(base, R.layout.item_zhuanzhangren, null);
                mViewHolder.ll_headView = (LinearLayout) convertView.findViewById(R.id.ll_headView);
                mViewHolder.tv_headView = (TextView) convertView.findViewById(R.id.tv_headView);
                mViewHolder.cir_touXiang = (CircleImageView) convertView.findViewById(R.id.cir_touXiang);
                mViewHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean friendsBean = myList.get(position);
            //View是否显示   隐藏
            mViewHolder.ll_headView.setVisibility(View.GONE);
            //头像
            ImageLoader.getInstance().
                    displayImage(friendsBean.touXiangUrl,
                            mViewHolder.cir_touXiang,
                            ImageTools.getFadeOptions(R.drawable.icon_demo2
                                    , R.drawable.icon_demo2
                                    , R.drawable.icon_demo2));
            //名字
            mViewHolder.tv_friend_name.setText(friendsBean.xianShiMing);

            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                // Only the first row of a group shows the header: with 2 recent and 3 friend rows,
                // positions 0 and 2 show it and positions 1, 3 and 4 do not.
                mViewHolder.ll_headView.setVisibility(View.VISIBLE);
                mViewHolder.tv_headView.setText(friendsBean.sortLetters);
            } else {
                // Hiding it explicitly matters because a recycled view may still have its header
                // visible from an earlier row.
                mViewHolder.ll_headView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * 根据分类的首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            // Linear scan from the top, so each call costs up to getCount() steps; it returns -1
            // when no row's label starts with the given character.
            int mPosition = -1;
            for (int i = 0; i < getCount(); i++) {
                ZhuanZhangYongHuLieBiaoBean.ZuiJinZhuanZhangRenBean sortModel = myList.get(i);
                String sortStr = sortModel.sortLetters;
                // toUpperCase leaves the Chinese labels unchanged, so the character compared is
                // the same one getSectionForPosition returns.
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    mPosition = i;
                    break;
                }
            }
            return mPosition;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        @Override
        public int getSectionForPosition(int position) {
            // The char is widened to its int code, which is the section number passed to
            // getPositionForSection.
            return myList.get(position).sortLetters.charAt(0);
        }
    }

    /**
     * Caches the four row views of item_zhuanzhangren for reuse with recycled rows.
     */
    static class ViewHolder {
        LinearLayout ll_headView;
        TextView tv_headView;
        CircleImageView cir_touXiang;
        TextView tv_friend_name;
    }

    @Override
    public void onClick(View v) {

    }
}
