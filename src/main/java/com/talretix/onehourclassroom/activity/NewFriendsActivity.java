/*
 * Lists the user's incoming friend requests from a server endpoint and lets each one be opened,
 * accepted or deleted. initView wires the title bar and list listeners, then calls getDataForNet
 * to fill MyAdapter. Tapping a row opens RecommendFriendDataActivity for a result and records the
 * row in index; onActivityResult later uses index to drop that row or to mark it as a friend and
 * open ChatActivity. A long press offers deletion through igNoreThisFriend, and each row's accept
 * button calls acceptFriend, which updates the row and also opens the chat. Each server call shows
 * a progress dialog and dismisses it in both onOk and onFail.
 */
package com.talretix.onehourclassroom.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.NewFriendsBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import zom.easemob.chatuidemo.activity.ChatActivity;

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {
    private View title_bar;
    private TextView tv_back_title, tv_action, tv_title;
    private ListView listView;
    /**
     * Request code for the detail screen; onActivityResult acts only on results that carry it
     * together with RESULT_OK.
     */
    private static final int BACK_FROM_DATA_SETTING = 1;// 从资料设置页返回
    private NewFriendsBean newFriendsBean;
    private MyAdapter adapter;
    private Dialog dialog_del;
    /**
     * Stays -1 until a row with a request id is tapped; onActivityResult then reads it as that
     * row's position in the adapter's list.
     */
    private int index = -1; //记录哪个好友申请条目
    /**
     * These two flags hold the extras returned by the detail screen, and each defaults to false
     * when its extra is absent.
     */
    private boolean shanChuHaoYouShenQing = false;
    private boolean jieShouChengWeiHaoYou = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
    }

    @Override
    protected void initView() {

        showBaseUpBar(false);

        title_bar = findViewById(R.id.title_bar);
        title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
        tv_back_title = (TextView) title_bar.findViewById(R.id.tv_back_title);
        tv_back_title.setText("通讯录");
        tv_action = (TextView) title_bar.findViewById(R.id.tv_action);
        tv_action.setText("添加好友");
        tv_action.setOnClickListener(this);
        tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
        tv_title.setText("新的朋友");

        findViewById(R.id.ll_add_phone_contacts).setOnClickListener(this);


        listView = (ListView)findViewById(R.id.listView);



        adapter = new MyAdapter(base);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All three values come from the bean at the tapped position; a row whose request
                // id is null or empty ignores the tap.
                String liaoTianHaoYouShenQingId = adapter.getList().get(position).liaoTianHaoYouShenQingId;
                String haoYouBiaoZhi = adapter.getList().get(position).haoYouBiaoZhi;
                String yongHuId = adapter.getList().get(position).yongHuId;
                if (!TextUtils.isEmpty(liaoTianHaoYouShenQingId)) {
                    Intent intent = new Intent(base, RecommendFriendDataActivity.class);
                    intent.putExtra("liaoTianHaoYouShenQingId", liaoTianHaoYouShenQingId);
                    intent.putExtra("haoYouBiaoZhi", haoYouBiaoZhi);
                    intent.putExtra("yongHuId", yongHuId);
                    // Recorded before startActivityForResult so onActivityResult knows which row
                    // the returned flags refer to.
                    index = position;  //记录点击的哪一项请求跳转
                    startActivityForResult(intent, BACK_FROM_DATA_SETTING);
                }
            }
        });
        //listview 的长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialogDel(adapter.getList().get(position).liaoTianHaoYouShenQingId, adapter.getList().get(position));
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                return true;
            }
        });

        getDataForNet();
    }


    @Override
    protected void initData() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BACK_FROM_DATA_SETTING && resultCode == RESULT_OK) {
            shanChuHaoYouShenQing = data.getBooleanExtra("shanChuHaoYouShenQing", false);
            jieShouChengWeiHaoYou = data.getBooleanExtra("jieShouChengWeiHaoYou", false);

            // Removes the row at index and refreshes; this relies on index still pointing at the
            // row tapped before the detail screen opened.
            if (shanChuHaoYouShenQing) {
                //从资料界面返回，并且成功删除了好友申请。
                adapter.getList().remove(index);
                adapter.notifyDataSetChanged();
            }

            // Sets the friend flag to "1" so getView shows the added label instead of the accept
            // button. It then opens a chat with that user, passing the user id, display name and
            // avatar url.
            if (jieShouChengWeiHaoYou) {
                //从资料界面返回，并且成功添加了好友。   更新数据

                adapter.getList().get(index).haoYouBiaoZhi = "1"; //改变好友标志

                adapter.notifyDataSetChanged();

                //添加好友后直接跳转到聊天界面
                Intent intent = new Intent(base, ChatActivity.class);
                // 这里传入的是要跟其聊天的好友id
                intent.putExtra("userId", adapter.getList().get(index).yongHuId);
                intent.putExtra("TeacherName", adapter.getList().get(index).xianShiMing);  //姓名
                intent.putExtra("TeacherUrl", adapter.getList().get(index).touXiangUrl);  //头像
                startActivity(intent);
            }
        }
    }

    //弹出Dialog  可删除此好友申请
    private void showDialogDel(final String liaoTianHaoYouShenQingId, final NewFriendsBean.NewFriend newFriend) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(base);
        getLayoutInflater();
        // The custom view's delete label is the only control that triggers the delete request.
        View del_View = LayoutInflater.from(base).inflate(R.layout.dialog_del, null);
        TextView tv_del = (TextView) del_View.findViewById(R.id.tv_del);
        dialog.setView( del_View);

        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once; the row is removed only later, when the server
                // answers with code "1".
                igNoreThisFriend(liaoTianHaoYouShenQingId, newFriend);
                dialog_del.dismiss();
            }
        });

        // Stored in the field so the delete click handler, which runs after show returns, can
        // dismiss it.
        dialog_del = dialog.show();
        dialog_del.setCanceledOnTouchOutside(true);
        dialog_del.setCancelable(true);
    }


    @Override
    public void onClick(View v) {
        // Back closes the screen, the action text opens AddFriendActivity, and the phone contacts
        // row opens PhoneCantactsActivity.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_action:
                //跳转到添加好友界面
                startActivity(new Intent(base, AddFriendActivity.class));
                break;
            case R.id.ll_add_phone_contacts:
                //邀请手机好友
                startActivity(new Intent(base, PhoneCantactsActivity.class));
                break;

        }
    }

    private void getDataForNet() {
        RequestParams params = new RequestParams();
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        // Asks for page 1 with up to 200 entries per page; no further pages are requested here.
        params.put("dangQianYeMa", "1");
        params.put("meiYeShuLiang", "200");
        LogUtil.i("URL_XINDEPENGYOULIEBIAO>>>>>   http://203.0.113.10:8080/onehour_gateway/xinDePengYouLieBiao?yongHuId=" + MyApp.getInstance().getLoginUser().getYongHuId() + "&dangQianYeMa=1&meiYeShuLiang=200");

        showProgressDialog();
        CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/xinDePengYouLieBiao", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                newFriendsBean = GsonUtils.json2Bean(result, NewFriendsBean.class);
                // Code "1" marks success; any other code shows the server's message as a toast.
                if (newFriendsBean.code.equals("1")) {
                    // An empty or missing list leaves the adapter's current rows untouched.
                    if (newFriendsBean.list != null && newFriendsBean.list.size() > 0) {
                        adapter.setList(newFriendsBean.list);
                    }
                } else {
                    ToolLinlUtils.showToast(base, newFriendsBean.message);
                }
                // The dialog is dismissed after both branches here, and again in onFail.
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }

    private void igNoreThisFriend(final String liaoTianHaoYouShenQingId, final NewFriendsBean.NewFriend newFriend){
        RequestParams params = new RequestParams();
        params.put("liaoTianHaoYouShenQingId", liaoTianHaoYouShenQingId);
        params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
        showProgressDialog();
        LogUtil.i("URL_SHANCHUHAOYOUSHENQING>>>   http://203.0.113.10:8080/onehour_gateway/shanChuHaoYouShenQing?liaoTianHaoYouShenQingId=&yongHuId="+MyApp.getInstance().getLoginUser().getYongHuId()+liaoTianHaoYouShenQingId);
        CommLinUtils.startHttp(base,"http://203.0.113.10:8080/onehour_gateway/shanChuHaoYouShenQing", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On success the bean itself is passed to removeItem rather than a position.
                    if (object.optString("code").equals("1")){
                        adapter.removeItem(newFriend);
                    }else{
                        ToolLinlUtils.showToast(base,object.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so the dialog is also dismissed when the body is not
                // valid JSON.
                dismissProgressDialog();
            }

            @Override
            public void onFail() {
                dismissProgressDialog();
            }
        });
    }


    //好友同意并成为好友接口
    private void acceptFriend(final NewFriendsBean.NewFriend newFriend, final ViewHolder holder){
        RequestParams params = new RequestParams();
        // Only the request id is sent; unlike the delete call, no user id is included.
        params.put("liaoTianHaoYouShenQingId", newFriend.liaoTianHaoYouShenQingId);
        showProgressDialog();
        LogUtil.i(">>>URL_JIESHOUCHENGWEIHAOYOU  http://203.0.113.10:8080/onehour_gateway/jieShouChengWeiHaoYou?liaoTianHaoYouShenQingId="+newFriend.liaoTianHaoYouShenQingId);
        CommLinUtils.startHttp(base,"http://203.0.113.10:8080/onehour_gateway/jieShouChengWeiHaoYou", params, new CommLinUtils.HttpCallBackString() {
            @Override
            public void onOk(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optString("code").equals("1")){

                        // Updates the row's views directly through the holder captured in getView.
                        // It also sets the bean's flag so that later rebinds of the row show the
                        // same added state.
                        holder.tv_yitianjia.setVisibility(View.VISIBLE);
                        holder.tv_yitianjia.setText("已添加");
                        holder.btn_jieshou.setVisibility(View.GONE);
                        newFriend.haoYouBiaoZhi = "1"; //改变此条item标志

                        //添加好友后直接跳转到聊天界面
                        Intent intent = new Intent(base,ChatActivity.class);
                        // 这里传入的是要跟其聊天的好友id
                        intent.putExtra("userId",newFriend.yongHuId);
                        intent.putExtra("TeacherName",newFriend.xianShiMing);  //姓名
                        intent.putExtra("TeacherUrl",newFriend.touXiangUrl);  //头像
                        startActivity(intent);

                    }else{
                        ToolLinlUtils.showToast(base,object.optString("message"));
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


    class MyAdapter extends ListItemAdapter<NewFriendsBean.NewFriend>{

        public MyAdapter(Context context) {
            super(context);
        }

        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(base,R.layout.adapter_new_friend_item,null);
                holder.cir_touxiang = (CircleImageView) convertView.findViewById(R.id.cir_touxiang);
                holder.tv_xianshiming = (TextView) convertView.findViewById(R.id.tv_xianshiming);
                holder.tv_neiRong = (TextView) convertView.findViewById(R.id.tv_neiRong);
                holder.tv_yitianjia = (TextView) convertView.findViewById(R.id.tv_yitianjia);
                holder.btn_jieshou = (Button) convertView.findViewById(R.id.btn_jieshou);
                holder.img_choice = (ImageView) convertView.findViewById(R.id.img_choice);
                holder.tv_lettter = (TextView) convertView.findViewById(R.id.tv_lettter);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Each optional view is reset to hidden on every bind because recycled rows keep the
            // visibility of their previous item; img_choice and tv_lettter stay hidden throughout.
            holder.img_choice.setVisibility(View.GONE);
            holder.btn_jieshou.setVisibility(View.GONE);
            holder.tv_yitianjia.setVisibility(View.GONE);  //隐藏掉
            holder.tv_lettter.setVisibility(View.GONE);


            final NewFriendsBean.NewFriend bean = myList.get(position);
            ImageLoader.getInstance().displayImage(bean.touXiangUrl, holder.cir_touxiang, ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2,R.drawable.icon_demo2));
            holder.tv_xianshiming.setText(bean.xianShiMing);

            if(bean.neiRongList!=null && bean.neiRongList.size()>0){
                // Only the first entry of neiRongList is shown; otherwise an empty text is set so
                // a recycled row does not keep an older message.
                holder.tv_neiRong.setText(bean.neiRongList.get(0).neiRong);  //默认显示第一条
            } else {
                holder.tv_neiRong.setText("");
            }

            // A final copy is needed for the anonymous listener, which is replaced on each bind so
            // it always acts on the current bean.
            final ViewHolder finalHolder = holder;
            holder.btn_jieshou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //同意
                    acceptFriend(bean, finalHolder);
                }
            });

            // A value of "1" shows the added label; any other value shows the accept button.
            if(bean.haoYouBiaoZhi.equals("1")){ //0：不是好友 ，1：是好友
                holder.tv_yitianjia.setVisibility(View.VISIBLE);
                holder.tv_yitianjia.setText("已添加");
                holder.btn_jieshou.setVisibility(View.GONE);
            } else{
                holder.btn_jieshou.setVisibility(View.VISIBLE);
                holder.tv_yitianjia.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Holds the row views looked up once per inflated row and kept in that row's tag.
     */
    class ViewHolder {
        TextView tv_xianshiming,tv_neiRong,tv_yitianjia,tv_lettter;
        CircleImageView cir_touxiang;
        Button btn_jieshou;
        ImageView img_choice;
    }
}
