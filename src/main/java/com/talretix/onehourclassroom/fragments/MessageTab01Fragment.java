/*
 * On each resume, rebuilds the list of chat conversations, sorted newest first. When there is at
 * least one conversation, it fetches the contacts list and fills the friends map, then redraws the
 * rows with names and avatars. Rows and clicks for users not in the map fall back to the chat user
 * name and the default portrait. A click opens the chat screen with the user id, a display name
 * and an avatar URL.
 */
package com.talretix.onehourclassroom.fragments;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.ContactsBookBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zom.easemob.chatuidemo.activity.ChatActivity;
import zom.easemob.chatuidemo.utils.CommonUtils;

/**
 * 消息列表: the chat conversations of the logged-in user, newest first, with the friend's name and
 * avatar from the contacts list (tongXunLuLieBiao). A row opens the chat.
 */
public class MessageTab01Fragment extends FragmentLin implements AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView tv_empty;
	private ConversationAdapter adapter;
	/** haoYouYongHuId -> friend, from the contacts list. */
	private Map<String, ContactsBookBean.HaoYouBean> friends = new HashMap<String, ContactsBookBean.HaoYouBean>();

	@Override
	protected int layoutResId() {
		return R.layout.fragment_message_tab01;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		listView = (ListView) layout.findViewById(R.id.list_conversation);
		tv_empty = (TextView) layout.findViewById(R.id.tv_empty);
		adapter = new ConversationAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Copies the conversations into a new list, so sorting does not touch the chat manager's
		// own collection.
		List<EMConversation> list = new ArrayList<EMConversation>(EMChatManager.getInstance().getAllConversations().values());
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				// Arguments are reversed (b before a) for descending time, so the newest last
				// message comes first; Long.compare avoids the overflow that subtracting two long
				// values could cause.
				return Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime());
			}
		});
		adapter.setList(list);
		// When there are no conversations, the empty text shows in place of the list.
		tv_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		if (!list.isEmpty()) {
			// Contacts are fetched only when there are rows to label.
			getFriends();
		}
	}

	private void getFriends() {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		// Requests page one with 300 entries per page. Contacts beyond the first 300 are never
		// loaded, so their rows show the raw user id.
		params.put("dangQianYeMa", "1");
		params.put("meiYeShuLiang", "300");
		CommLinUtils.startHttp(mContext, "http://203.0.113.10:8080/onehour_gateway/tongXunLuLieBiao", params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				ContactsBookBean bean = GsonUtils.json2Bean(result, ContactsBookBean.class);
				if (bean != null && "1".equals(bean.code) && bean.list != null) {
					for (ContactsBookBean.HaoYouBean f : bean.list) {
						// Keyed by the friend's user id, which matches the conversation user name
						// because chat accounts use the user id. Later entries with the same id
						// replace earlier ones, and the map persists across resumes, so entries
						// are never removed.
						friends.put(f.getHaoYouYongHuId(), f);
					}
					// Redraws the rows already shown so they pick up the names and avatars just
					// loaded.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFail() {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same sorted list that the adapter displays.
		String userId = adapter.getList().get(position).getUserName();
		ContactsBookBean.HaoYouBean friend = friends.get(userId);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("chatType", 1);
		intent.putExtra("userId", userId);
		// If the contacts have not loaded yet, the user id stands in for the name and an empty
		// string for the avatar URL.
		intent.putExtra("TeacherName", friend == null ? userId : friend.getXianShiMing());
		intent.putExtra("TeacherUrl", friend == null ? "" : friend.getTouXiangUrl());
		startActivity(intent);
	}

	class ConversationAdapter extends ListItemAdapter<EMConversation> {

		public ConversationAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when the list offers one; otherwise inflates a new row.
			View view = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
			EMConversation conversation = myList.get(position);
			ContactsBookBean.HaoYouBean friend = friends.get(conversation.getUserName());
			EMMessage last = conversation.getLastMessage();
			((TextView) view.findViewById(R.id.tv_name)).setText(friend == null ? conversation.getUserName() : friend.getXianShiMing());
			((TextView) view.findViewById(R.id.tv_message)).setText(CommonUtils.getMessageDigest(last, context));
			((TextView) view.findViewById(R.id.tv_time)).setText(DateFormat.format("MM-dd HH:mm", last.getMsgTime()));
			// Users not in the map get a null URL, so the row falls back to the portrait drawable
			// given in the display options.
			ImageLoader.getInstance().displayImage(friend == null ? null : friend.getTouXiangUrl(),
					(CircleImageView) view.findViewById(R.id.civ_avatar),
					ImageTools.getFadeOptions(R.drawable.portrait, R.drawable.portrait, R.drawable.portrait));
			return view;
		}
	}
}
