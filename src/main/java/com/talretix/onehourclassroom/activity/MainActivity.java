/*
 * Runs the home screen with three tabs. initView builds the tab views and their fragments and
 * shows the first tab, and selectTab swaps the visible fragment. onResume refreshes the new-friend
 * badge from the server. A broadcast sent on logout closes the screen. If the starting intent
 * carries a name card, each of its targets is sent a chat message and the messages tab is
 * selected; selectTab relies on the tabs and fragments that initView sets up.
 */
package com.talretix.onehourclassroom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.RequestParams;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.fragments.Main01NearbyFragment;
import com.talretix.onehourclassroom.fragments.Main02MessageFragment;
import com.talretix.onehourclassroom.fragments.Main03MyselfFragment;
import com.talretix.onehourclassroom.model.ContactsBookBean;
import com.talretix.onehourclassroom.model.NameCardBean;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;

/**
 * The main screen: the tab bar (home, messages, me) over the tab's page.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Screen width in pixels, stored statically in onCreate for other classes to read; it stays
	 * zero until a MainActivity has been created.
	 */
	public static int width;
	private TextView[] tabs;
	/**
	 * Index of the tab last passed to selectTab.
	 */
	private int currentTab;
	private Fragment[] fragments;
	private TextView unreadAddressLable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		setContentView(R.layout.activity_main);
		showBaseUpBar(false);
		// 退出登录(SettingsActivity)时关闭主页
		registerReceiver(finishHome, new IntentFilter("com.classroom.finish_home"));
		sendNameCard((NameCardBean) getIntent().getSerializableExtra("namecard"));
	}

	/** A name card recommended in ChoiceContactsActivity goes to each of its targets in chat; the messages tab shows. */
	private void sendNameCard(NameCardBean card) {
		if (card == null) {
			return;
		}
		// Targets and ids are two comma-separated lists paired by position. For example, targets
		// "a,b,c" with ids "7,8" send two messages (a with 7, b with 8), and the unpaired c gets
		// nothing.
		String[] targets = card.tuiJianMuBiaoRenIds.split(","), ids = card.tuiJianId.split(",");
		for (int i = 0; i < targets.length && i < ids.length; i++) {
			// The message text is the card tag plus the display name; the recommended id and type
			// travel as message attributes for the receiving side to read.
			EMMessage message = EMMessage.createTxtSendMessage("[名片]" + card.xianShiMing, targets[i]);
			message.setAttribute("tuiJianId", ids[i]);
			message.setAttribute("tuiJianLeiXing", card.tuiJianLeiXing);
			try {
				EMChatManager.getInstance().sendMessage(message);
			} catch (EaseMobException e) {
				// A failed send only shows a toast, and the loop goes on to the next target.
				showToast("名片发送失败");
			}
		}
		// Switches to the messages tab even if some sends failed.
		selectTab(1);
	}

	/** The new friend requests (tongXunLuLieBiao's xinPengYouShu) on the messages tab. */
	public void updateUnreadAddressLable() {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		CommLinUtils.startHttp(this, "http://203.0.113.10:8080/onehour_gateway/tongXunLuLieBiao", params, new CommLinUtils.HttpCallBackString() {
			@Override
			public void onOk(String result) {
				ContactsBookBean bean = GsonUtils.json2Bean(result, ContactsBookBean.class);
				// A missing, unparseable or failed reply counts as "0", so the badge is hidden
				// rather than left showing an old number.
				String count = bean == null || !"1".equals(bean.code) ? "0" : bean.xinPengYouShu;
				unreadAddressLable.setText(count);
				// INVISIBLE keeps the badge's space in the layout, so the tab bar does not shift.
				unreadAddressLable.setVisibility("0".equals(count) ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onFail() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge every time the screen returns to the front.
		updateUnreadAddressLable();
	}

	private final BroadcastReceiver finishHome = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; without it, the receiver would outlive
		// the activity.
		unregisterReceiver(finishHome);
	}

	@Override
	protected void initView() {
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_home),
				(TextView) findViewById(R.id.tv_tab_message), (TextView) findViewById(R.id.tv_tab_myself) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		fragments = new Fragment[] { new Main01NearbyFragment(), new Main02MessageFragment(), new Main03MyselfFragment() };
		unreadAddressLable = (TextView) findViewById(R.id.tv_unread_address_number);
		selectTab(0);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Finds the clicked tab by comparing view identity against the tab views.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
			}
		}
	}

	/**
	 * In one transaction, marks only the chosen tab as selected, adds the chosen fragment to the
	 * content frame the first time it is shown, then shows it. Every other fragment that is
	 * already added is hidden, and fragments never opened stay unattached.
	 */
	private void selectTab(int index) {
		currentTab = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == currentTab);
			if (i == currentTab) {
				(fragments[i].isAdded() ? ft : ft.add(R.id.fl_main_content, fragments[i])).show(fragments[i]);
			} else if (fragments[i].isAdded()) {
				ft.hide(fragments[i]);
			}
		}
		// commitNow applies the transaction at once, so the chosen fragment is visible before
		// selectTab returns.
		ft.commitNow();
	}
}
