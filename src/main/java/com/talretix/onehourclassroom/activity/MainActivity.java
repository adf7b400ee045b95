package com.talretix.onehourclassroom.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;

/**
 * The main screen: the tab bar (home, messages, me) over the tab's page.
 */
public class MainActivity extends BaseActivity {
	public static int width;
	private TextView[] tabs;
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		setContentView(R.layout.activity_main);
		showBaseUpBar(false);
		// 退出登录(SettingsActivity)时关闭主页
		registerReceiver(finishHome, new IntentFilter("com.classroom.finish_home"));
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
		unregisterReceiver(finishHome);
	}

	@Override
	protected void initView() {
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_home),
				(TextView) findViewById(R.id.tv_tab_message), (TextView) findViewById(R.id.tv_tab_myself) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		selectTab(0);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int index) {
		currentTab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == currentTab);
		}
	}
}
