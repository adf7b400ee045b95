// Stand-in for the app's chat screen (from the Easemob chat UI demo): a plain screen built in code
// that lists the text messages between the logged-in chat user and the peer named by the extras,
// and sends text to that peer through the in-memory chat store (EMChatManager).
// Extras: userId / TeacherName / TeacherUrl / chatType (int), or, from a transfer,
// yongHuId / xianShiMing / touXiangUrl / jinQian. A name card (a message with the attribute
// tuiJianId) opens the app's card screen, RecommendFriendDataActivity, with tuiJianId and
// tuiJianLeiXing.
package zom.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity {
	private String peerId;
	private String peerName;
	private String peerAvatarUrl;
	private int chatType;
	private String transferAmount;

	private TextView statusView;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private EditText input;
	private Button sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		peerId = first(intent.getStringExtra("userId"), intent.getStringExtra("yongHuId"));
		peerName = first(intent.getStringExtra("TeacherName"), intent.getStringExtra("xianShiMing"));
		peerAvatarUrl = first(intent.getStringExtra("TeacherUrl"), intent.getStringExtra("touXiangUrl"));
		chatType = intent.getIntExtra("chatType", 1);
		transferAmount = intent.getStringExtra("jinQian");

		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setText(TextUtils.isEmpty(peerName) ? (peerId == null ? "" : peerId) : peerName);
		root.addView(title);
		if (!TextUtils.isEmpty(transferAmount)) {
			TextView transfer = new TextView(this);
			transfer.setText("转账 ￥" + transferAmount);
			root.addView(transfer);
		}
		statusView = new TextView(this);
		root.addView(statusView);

		listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openCard(messages.get(position));
			}
		});
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		input = new EditText(this);
		input.setHint("输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(this);
		sendButton.setText("发送");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(sendButton);
		root.addView(bar);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void send() {
		String text = input.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		try {
			EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, peerId));
			input.setText("");
		} catch (EaseMobException e) {
			Toast.makeText(this, "发送失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		refresh();
	}

	/**
	 * Reloads the whole conversation, but only on resume and after a send, so a message arriving
	 * while the screen is open shows only then; the Easemob demo chat screen updates its list as
	 * new messages come in.
	 */
	private void refresh() {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (TextUtils.isEmpty(peerId)) {
			statusView.setText("没有聊天对象");
		} else if (me == null) {
			statusView.setText("未登录聊天服务");
		} else {
			statusView.setText("");
		}
		sendButton.setEnabled(me != null && !TextUtils.isEmpty(peerId));
		List<String> lines = new ArrayList<String>();
		messages = EMChatManager.getInstance().getConversationMessages(peerId);
		for (EMMessage m : messages) {
			String who = m.getFrom().equals(me) ? "我" : (TextUtils.isEmpty(peerName) ? m.getFrom() : peerName);
			lines.add(who + ": " + m.getText());
		}
		adapter.clear();
		adapter.addAll(lines);
		listView.setSelection(Math.max(0, lines.size() - 1));
	}

	private void openCard(EMMessage m) {
		String tuiJianId = m.getStringAttribute("tuiJianId", null);
		if (tuiJianId != null) {
			startActivity(new Intent().setClassName(this, "com.talretix.onehourclassroom.activity.RecommendFriendDataActivity")
					.putExtra("tuiJianId", tuiJianId).putExtra("tuiJianLeiXing", m.getStringAttribute("tuiJianLeiXing", "")));
		}
	}

	private static String first(String a, String b) {
		return a != null ? a : b;
	}
}
