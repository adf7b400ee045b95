/*
 * Shows the user's friend list and opens a chat screen for the row tapped. initView binds the
 * ListView to a FriendsAdapter. getFriends posts the user id, parses the "haoYou" field of the
 * first response object as a JSON array string, turns each entry into a Friends record, appends a
 * fixed system helper entry, and hands the list to the adapter. onItemClick indexes the same list
 * field by row position, so the adapter and that field must hold the same order. A contact list
 * builder that drops blacklisted names and puts "item_new_friends" first, and a keyboard hiding
 * helper, sit alongside.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.activity.ChatActivity;
import zom.easemob.chatuidemo.domain.User;
import zom.easemob.chatuidemo.widget.Sidebar;

public class MessageTab02Fragment extends FragmentLin implements
        AdapterView.OnItemClickListener {

    /**
     * Usernames that getContactList leaves out.
     */
    private List<String> blackList;
    private List<User> contactList;
    private ListView listView;
    private EditText query;
    private ImageButton clearSearch;
    private com.talretix.onehourclassroom.fragments.MessageTab02Fragment.FriendsAdapter adapter;
    /**
     * Stays null until getFriends parses a response; each success replaces it with a new list.
     */
    private List<Friends> list = null;
    private InputMethodManager inputMethodManager;
    private Sidebar sidebar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int layoutResId() {
        return R.layout.fragment_message_tab02;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * 获取联系人列表，并过滤掉黑名单用户
     */
    private void getContactList() {
        // The list is rebuilt from scratch, so calling it again does not duplicate entries.
        contactList.clear();
        // 获取设置contactlist
        Map<String, User> users = MyApp.getInstance().getContactList();
        Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
        // 过滤掉黑名单
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            // "item_new_friends" is kept out of the loop so the sort cannot move it; it is
            // inserted at index 0 afterwards.
            if (!entry.getKey().equals("item_new_friends")) {
                if (!blackList.contains(entry.getKey()))
                    contactList.add(entry.getValue());
            }
        }
        // String.compareTo is case-sensitive, so for example "Bob" sorts before "alice" because
        // uppercase letters come first.
        Collections.sort(contactList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return lhs.getUsername().compareTo(rhs.getUsername());
            }
        });
        // 将 item_new_friends 放在列表首位
        if (users.get("item_new_friends") != null)
            contactList.add(0, users.get("item_new_friends"));
    }

    void hideSoftKeyboard() {
        // The keyboard is only hidden when the window's soft input mode is not already "hidden"
        // and some view has focus, since the focused view's window token is needed.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        listView = (ListView) layout.findViewById(R.id.list_myFriend);
        listView.setOnItemClickListener(this);
        adapter = new FriendsAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    public void getFriends() {
        RequestParams params = new RequestParams();
        if (MyApp.getInstance().getLoginUser().getYongHuId() != null)
            params.put("yongHuId", MyApp.getInstance().getLoginUser()
                    .getYongHuId());
        CommLinUtils.startHttpList(getActivity(),
                "http://203.0.113.10:8080/onehour_gateway/huoQuHaoYouLieBiao", params,
                new CommLinUtils.HttpListCallBack() {
                    @Override
                    public void onOk(JSONArray arr) {

                        // Only the first group object is read; any further groups in the array are
                        // ignored.
                        JSONObject obj = arr.optJSONObject(0);
                        if (obj != null) {
                            String fenZhuName = obj.optString("fenZuMingCheng");
                            // "haoYou" holds a JSON array as a string, so it is parsed again
                            // below.
                            String haoYou = obj.optString("haoYou");
                            String beiZhuMing;
                            String touXiangUrl;
                            String haoYouYongHuId;
                            Friends friends;
                            try {
                                // If "haoYou" is missing, optString returns "" and this throws;
                                // the catch then leaves both list and adapter as they were.
                                JSONArray array = new JSONArray(haoYou);
                                list = new ArrayList<Friends>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = array.optJSONObject(i);
                                    beiZhuMing = json.optString("beiZhuMing");
                                    touXiangUrl = json.optString("touXiangUrl");
                                    haoYouYongHuId = json
                                            .optString("haoYouYongHuId");

                                    friends = new Friends(beiZhuMing,
                                            touXiangUrl, haoYouYongHuId);
                                    list.add(friends);
                                }
                                // Always appended last with an empty avatar URL, so its row falls
                                // back to the default portrait.
                                list.add(new Friends("系统小秘", "", "123456789"));
                                adapter.setList(list);
                                dismissProgressDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Row position is used directly as the index into list, which holds the same order as the
        // adapter.
        String userId = list.get(position).haoYouYongHuId;
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // chatType 1 is passed together with the friend's user id, avatar URL and remark name for
        // the chat screen.
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", userId);
        intent.putExtra("TeacherUrl", list.get(position).touXiangUrl);
        intent.putExtra("TeacherName", list.get(position).beiZhuMing);
        startActivity(intent);
    }

    /**
     * Binds Friends records to item_friends_list rows, reusing convertView when the list supplies
     * one.
     */
    class FriendsAdapter extends ListItemAdapter<Friends> {

        public FriendsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView h = null;
            View ret = null;
            if (convertView != null) {
                ret = convertView;
            } else {
                ret = LayoutInflater.from(context).inflate(
                        R.layout.item_friends_list, parent, false);
            }
            if (h == null) {
                h = new HolderView();
                h.civ_userTouXiang = (CircleImageView) ret
                        .findViewById(R.id.civ_user_touxiang);
                h.tv_beiZhuMing = (TextView) ret
                        .findViewById(R.id.tv_beizhu_name);
                ret.setTag(h);
            }

            Friends friends = myList.get(position);
            // Null and "" are both treated as having no avatar.
            if (friends.touXiangUrl != null && !friends.touXiangUrl.equals("")) {
                Picasso.with(getActivity()).load(friends.touXiangUrl)
                        .error(R.drawable.portrait)
                        .into(h.civ_userTouXiang);
            } else { // a reused row shows no other friend's avatar
                Picasso.with(getActivity()).load(R.drawable.portrait).into(h.civ_userTouXiang);
            }
            h.tv_beiZhuMing.setText(friends.beiZhuMing);
            return ret;
        }

        class HolderView {
            TextView tv_fenZuName;
            CircleImageView civ_userTouXiang;
            TextView tv_beiZhuMing;
        }
    }

    /**
     * Holds one friend's remark name, avatar URL and user id as read from the response.
     */
    class Friends {
        String beiZhuMing;
        String touXiangUrl;
        String haoYouYongHuId;

        public Friends(String beiZhuMing, String touXiangUrl,
                       String haoYouYongHuId) {
            this.beiZhuMing = beiZhuMing;
            this.touXiangUrl = touXiangUrl;
            this.haoYouYongHuId = haoYouYongHuId;
        }
    }
}
