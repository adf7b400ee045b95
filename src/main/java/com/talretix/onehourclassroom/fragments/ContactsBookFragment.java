/*
 * Shows the signed-in user's contact list fetched from the server, grouped by a sort letter, with
 * a search box, an A–Z side bar and entry points to add friends and see new ones. initView wires
 * views and listeners once, and onResume calls getDataForNet, whose success callback rebuilds
 * sourceList through filledData and hands it to the adapter. filterData and the side bar both work
 * on the letter that filledData stores on each bean, and the adapter uses the same letter to
 * decide which row shows a group header. sourceList is the unfiltered set, while the adapter holds
 * whatever list was last passed to updateListView.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.AddFriendActivity;
import com.talretix.onehourclassroom.activity.NewFriendsActivity;
import com.talretix.onehourclassroom.activity.RecommendFriendDataActivity;
import com.talretix.onehourclassroom.model.ContactsBookBean;
import com.talretix.onehourclassroom.utils.CharacterParser;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.SideBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsBookFragment extends FragmentLin {
    private ListView listView;
    private SideBar sidebar;
    private TextView tv_dialog;
    private CharacterParser characterParser;
    /**
     * Full sorted list from the last fetch that returned contacts; filterData searches this list,
     * never the adapter's filtered one.
     */
    private List<ContactsBookBean.HaoYouBean> sourceList;
    private ContactsBookAdapter adapter;
    private EditText et_search_content;
    private LinearLayout ll_icon_search;
    private TextView tv_msg_num;
    private RelativeLayout rl_add;
    private RelativeLayout rl_delete_phone;
    private ContactsBookBean contactsBookBean;
    private FrameLayout fl_layout;
    private LinearLayout ll_all;
    private LinearLayout ll_add_friend;

    @Override
    protected int layoutResId() {
        return R.layout.fragment_contacts_book;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Stays hidden until onOk in getDataForNet makes it visible; onFail never does, so a
        // failed first request leaves the whole content hidden.
        ll_all = (LinearLayout) layout.findViewById(R.id.ll_all);
        ll_all.setVisibility(View.GONE);

        fl_layout = (FrameLayout) layout.findViewById(R.id.fl_layout);

        rl_add = (RelativeLayout) layout.findViewById(R.id.rl_add);
        ll_add_friend = (LinearLayout) layout.findViewById(R.id.ll_add_friend);
        ll_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, AddFriendActivity.class));
            }
        });

        rl_delete_phone = (RelativeLayout) layout.findViewById(R.id.rl_delete_phone);

        // setText("") already fires onTextChanged, which hides this button and filters with an
        // empty string, so the two explicit calls below repeat that work and end with the full
        // sourceList shown.
        rl_delete_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_content.setText("");
                rl_delete_phone.setVisibility(View.GONE);

                filterData("");

            }
        });
        et_search_content = (EditText) layout.findViewById(R.id.et_search_content);
        // Runs on every edit: swaps the search icon for the clear button while text is present and
        // refilters. It reads ll_icon_search, which is assigned further down; that works because
        // the callback can only fire after initView has finished.
        et_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ll_icon_search.setVisibility(View.GONE);
                    rl_delete_phone.setVisibility(View.VISIBLE);
                } else {
                    ll_icon_search.setVisibility(View.VISIBLE);
                    rl_delete_phone.setVisibility(View.GONE);
                }

                // Trimming makes input of only spaces act as empty and show the full list, while
                // the icon stays hidden because s.length() still counts the spaces.
                filterData(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ll_icon_search = (LinearLayout) layout.findViewById(R.id.ll_icon_search);

        layout.findViewById(R.id.ll_new_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewFriendsActivity.class));
            }
        });

        listView = (ListView) layout.findViewById(R.id.listView);
        sidebar = (SideBar) layout.findViewById(R.id.sidebar);
        tv_dialog = (TextView) layout.findViewById(R.id.tv_dialog);

        tv_msg_num = (TextView) layout.findViewById(R.id.tv_msg_num);
        tv_msg_num.setVisibility(View.GONE);
        // The adapter starts on this empty list; getDataForNet later hands it a new list, so this
        // initial reference is replaced rather than filled.
        characterParser = CharacterParser.getInstance();
        sourceList = new ArrayList<ContactsBookBean.HaoYouBean>();
        adapter = new ContactsBookAdapter(mContext, sourceList);
        listView.setAdapter(adapter);
        sidebar.setTextView(tv_dialog);
        // The side bar passes a one-letter string whose char code is the section number, e.g.
        // touching "C" gives 67; getPositionForSection returns the first row with sort letter 'C',
        // or -1 when no contact falls under C, and then the list does not move.
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        // position indexes the adapter's current list, so after a search the tapped row maps to
        // the filtered contact, not to sourceList. The opened screen receives haoYouBiaoZhi "1"
        // and that contact's yongHuId.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, RecommendFriendDataActivity.class);
                intent.putExtra("haoYouBiaoZhi", "1");
                intent.putExtra("yongHuId", ((ContactsBookBean.HaoYouBean) adapter.getItem(position)).getHaoYouYongHuId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        // The base class starts page tracking first; the refetch then reloads the list and the
        // new-friend count each time this fragment resumes.
        super.onResume();
        getDataForNet();

    }

    /**
     * Sends the user's yongHuId with dangQianYeMa "1" and meiYeShuLiang "300" as fixed values. A
     * progress dialog covers the request, and both callbacks dismiss it.
     */
    private void getDataForNet() {
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        params.put("dangQianYeMa", "1");
        params.put("meiYeShuLiang", "300");
        showProgressDialog();
        LogUtil.i(">>>URL_TONGXUNLULIEBIAO  http://203.0.113.10:8080/onehour_gateway/tongXunLuLieBiao?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId() + "&dangQianYeMa=1&meiYeShuLiang=300");
        CommLinUtils.startHttp(mContext, "http://203.0.113.10:8080/onehour_gateway/tongXunLuLieBiao", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                contactsBookBean = GsonUtils.json2Bean(result, ContactsBookBean.class);
                // code "1" marks success; any other code shows the server's message and hides the
                // side bar without touching the current list or sourceList.
                if (contactsBookBean.code.equals("1")) {
                    // The badge appears only for a non-empty count above zero, e.g. "3" shows 3,
                    // while "0" or "" hides it.
                    if (!TextUtils.isEmpty(contactsBookBean.xinPengYouShu) && Integer.parseInt(contactsBookBean.xinPengYouShu) > 0) {
                        tv_msg_num.setVisibility(View.VISIBLE);
                        tv_msg_num.setText(contactsBookBean.xinPengYouShu);
                    } else {
                        tv_msg_num.setVisibility(View.GONE);
                    }
                    // A non-empty list replaces sourceList with a sorted copy from filledData. An
                    // empty or null list shows the add-friend prompt instead and leaves sourceList
                    // and the adapter as they were, so a search still runs over the previous data.
                    if (contactsBookBean.list != null && contactsBookBean.list.size() > 0) {
                        fl_layout.setVisibility(View.VISIBLE);
                        rl_add.setVisibility(View.GONE);
                        sourceList = filledData(contactsBookBean.list);
                        adapter.updateListView(sourceList);
                        sidebar.setVisibility(View.VISIBLE);
                    } else {
                        fl_layout.setVisibility(View.GONE);
                        rl_add.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(contactsBookBean.message);
                    sidebar.setVisibility(View.GONE);
                }
                ll_all.setVisibility(View.VISIBLE);
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Assigns each contact a sort letter and returns a new list sorted by it; the beans themselves
     * are the ones in mList and are modified in place.
     */
    private List<ContactsBookBean.HaoYouBean> filledData(List<ContactsBookBean.HaoYouBean> mList) {
        List<ContactsBookBean.HaoYouBean> list = new ArrayList<ContactsBookBean.HaoYouBean>();
        for (int i = 0; i < mList.size(); i++) {
            // getSelling is applied to the display name, and the first character of that result,
            // upper-cased, becomes the letter, e.g. "li" gives "L"; a digit or any other character
            // outside A–Z ends up as "#".
            String sortString = characterParser.getSelling(mList.get(i).xianShiMing).concat("#").substring(0, 1).toUpperCase(); // an empty name sorts under "#"
            if (sortString.matches("[A-Z]")) {
                mList.get(i).setSortLetters(sortString);
            } else {
                mList.get(i).setSortLetters("#");
            }
            list.add(mList.get(i));
        }
        // Only the letter is compared, and Collections.sort is stable, so names under one letter
        // keep the server's order. "#" (code 35) sorts before "A" (code 65), so that group comes
        // first.
        Collections.sort(list, new Comparator<ContactsBookBean.HaoYouBean>() {
            @Override
            public int compare(ContactsBookBean.HaoYouBean cont1, ContactsBookBean.HaoYouBean cont2) {
                return cont1.getSortLetters().compareTo(cont2.getSortLetters());
            }
        });
        return list;
    }

    /**
     * Holds one row's views in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        //头像
        CircleImageView cir_touxiang;
        //姓名
        TextView tv_xingming;
        TextView tv_lettter;
    }

    /**
     * Section numbers here are the char codes of the sort letters, not indexes into getSections.
     */
    class ContactsBookAdapter extends BaseAdapter implements SectionIndexer {

        private List<ContactsBookBean.HaoYouBean> list = null;
        private Context mContext;

        public ContactsBookAdapter(Context mContext, List<ContactsBookBean.HaoYouBean> list) {
            this.mContext = mContext;
            this.list = list;
        }

        /**
         * Keeps the given list itself rather than a copy, so getCount, getItem and getView all
         * read from that list until the next call.
         */
        public void updateListView(List<ContactsBookBean.HaoYouBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the passed row when there is one, otherwise inflates a new row and stores its
         * holder.
         */
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder = null;
            ContactsBookBean.HaoYouBean mContent = list.get(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.adapter_contacts_item, null);
                viewHolder.tv_lettter = (TextView) view.findViewById(R.id.tv_lettter);
                viewHolder.tv_xingming = (TextView) view.findViewById(R.id.tv_xingming);
                viewHolder.cir_touxiang = (CircleImageView) view.findViewById(R.id.cir_touxiang);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A row shows its letter header only when it is the first row with that letter: for
            // letters A, A, B at positions 0 to 2, rows 0 and 2 show headers and row 1 hides its
            // header.
            int section = getSectionForPosition(position);

            if (position == getPositionForSection(section)) {
                viewHolder.tv_lettter.setVisibility(View.VISIBLE);
                viewHolder.tv_lettter.setText(mContent.getSortLetters());
            } else {
                viewHolder.tv_lettter.setVisibility(View.GONE);
            }
            viewHolder.tv_xingming.setText(list.get(position).getXianShiMing());
            ImageLoader.getInstance().displayImage(mContent.getTouXiangUrl(), viewHolder.cir_touxiang, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2, R.drawable.icon_demo2));

            return view;

        }

        public Object[] getSections() {
            return null;
        }

        /**
         * Linear scan over the current list, so after a search it finds rows in the filtered list;
         * the stored letter is upper-cased before it is compared with the char code.
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = list.get(i).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns the first character of the row's sort letter as an int, e.g. 'M' gives 77.
         */
        public int getSectionForPosition(int position) {
            return list.get(position).getSortLetters().charAt(0);
        }

        private String getAlpha(String str) {
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }
    }

    /**
     * An empty filter shows sourceList itself, which the sort below then reorders in place.
     * Otherwise a contact matches when filterStr occurs in its display name, in the getSelling
     * form of the name, or in its phone number, e.g. "380" matches phone 13800 even when no name
     * matches. Matching is case-sensitive.
     */
    private void filterData(String filterStr) {
        List<ContactsBookBean.HaoYouBean> filterDateList = new ArrayList<ContactsBookBean.HaoYouBean>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceList;
        } else {
            filterDateList.clear();
            for (ContactsBookBean.HaoYouBean sortContactsBean : sourceList) {
                String name = sortContactsBean.getXianShiMing();
                String shouJiHaoMa = sortContactsBean.getShouJiHaoMa();
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString()) || characterParser.getSelling(name).indexOf(filterStr.toString()) != -1 || shouJiHaoMa.indexOf(filterStr.toString()) != -1) {
                    filterDateList.add(sortContactsBean);
                }
            }
        }
        // Sorting by letter keeps each group contiguous, so the header rule in getView still marks
        // only the first row of each letter.
        Collections.sort(filterDateList, new Comparator<ContactsBookBean.HaoYouBean>() {
            @Override
            public int compare(ContactsBookBean.HaoYouBean cont1, ContactsBookBean.HaoYouBean cont2) {
                return cont1.getSortLetters().compareTo(cont2.getSortLetters());
            }
        });
        adapter.updateListView(filterDateList);
    }
}
