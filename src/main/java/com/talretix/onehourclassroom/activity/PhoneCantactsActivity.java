/*
 * Shows the phone's contacts with the friend status of each number. getPhoneContacts reads the
 * contacts on a worker thread and posts to mHandler on the main thread. mHandler either toasts a
 * denied permission or calls getDataForNet, which sends every number to the server and copies the
 * returned status and avatar back into sourceList. It then sorts the list by sort letters and
 * hands it to MyAdapter. Numbers sent for verification come back through request code 33, collect
 * in daiYanZheng_string and make their rows read "待验证".
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.PhoneContactBean;
import com.talretix.onehourclassroom.model.ShouJiLianXiRenLieBiao;
import com.talretix.onehourclassroom.utils.CharacterParser;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ContactUtil;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录
 * 
 */
public class PhoneCantactsActivity extends BaseActivity implements View.OnClickListener {

	private View title_bar;
	private TextView tv_back_title;
	private TextView tv_title;
	private ListView listView;
	private MyAdapter adapter;
	private ContactUtil contactUtil;
	private CharacterParser characterParser;
	private List<PhoneContactBean> sourceList;
	/**
	 * Holds the numbers sent for verification, each followed by a comma, e.g. "13800,13900,". It
	 * only grows in onActivityResult and is read by getView, and while it is empty no row shows as
	 * pending.
	 */
	private String daiYanZheng_string = "";
	/**
	 * Created on the main thread in initView; the contact-reading thread sends it what 1 when
	 * permission is denied and 2 when contacts were loaded.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contacts);
		showBaseUpBar(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages the worker thread posted that have not run yet, so no toast or network
		// request starts after the activity is destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void initView() {
		title_bar = findViewById(R.id.title_bar);
		title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
		tv_back_title = (TextView) title_bar.findViewById(R.id.tv_back_title);
		tv_back_title.setText("新的朋友");
		tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
		tv_title.setText("通讯录");
		findViewById(R.id.rl_search).setOnClickListener(this);

		characterParser = CharacterParser.getInstance();

		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter(base);
		listView.setAdapter(adapter);

		// The list must exist before getPhoneContacts starts, because the worker thread adds to it
		// directly.
		sourceList = new ArrayList<>();

		// Built before getPhoneContacts is called so the worker thread never finds mHandler null
		// when it posts.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ToolLinlUtils.showToast(base, "读取联系人权限被拒绝");
					break;
				case 2:
					getDataForNet();
					break;
				}
			}

		};
		// Called last, once sourceList, adapter and mHandler are all ready.
		getPhoneContacts();

	}

	/**
	 * 手机联系人列表
	 */
	private void getDataForNet() {
		RequestParams params = new RequestParams();
		// Joins the numbers with commas and no trailing comma; three contacts give "a,b,c", and an
		// empty list gives "".
		String shouJiHaoMas = "";
		for (int i = 0; i < sourceList.size(); i++) {
			if (i == sourceList.size() - 1) {
				shouJiHaoMas = shouJiHaoMas + sourceList.get(i).Phone;
			} else {
				shouJiHaoMas = shouJiHaoMas + sourceList.get(i).Phone + ",";
			}
		}
		// Needs a logged-in user, since getLoginUser() is dereferenced without a check.
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("shouJiHaoMas", shouJiHaoMas);
		showProgressDialog();
		LogUtil.i("shouJiLianXiRenLieBiao>>>>>>          http://203.0.113.10:8080/onehour_gateway/shouJiLianXiRenLieBiao?yongHuId="
				+ MyApp.getInstance().getLoginUser().getYongHuId()); // the contacts' numbers stay out of the log
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/shouJiLianXiRenLieBiao", params,
				new CommLinUtils.HttpCallBackString() {

			@Override
			public void onOk(String result) {
				LogUtil.i("手机联系人列表>>>>   " + result);

				ShouJiLianXiRenLieBiao shouJiLianXiRenLieBiao = GsonUtils.json2Bean(result, ShouJiLianXiRenLieBiao.class);
				// Only code "1" updates the list; any other code shows the server's message as a
				// toast.
				if (shouJiLianXiRenLieBiao.code.equals("1")) {
					List<PhoneContactBean> cache_list = shouJiLianXiRenLieBiao.list;
					if (cache_list != null && cache_list.size() > 0) {
						// Entries are matched by position: the i-th returned entry updates the
						// i-th contact in sourceList. That lines up with the order of the numbers
						// sent only because sorting happens after this loop.
						for (int i = 0; i < cache_list.size(); i++) {
							sourceList.get(i).biaoZhi = cache_list.get(i).biaoZhi;
							sourceList.get(i).touXiangUrl = cache_list.get(i).touXiangUrl;
							// A null user id in the response leaves the contact's existing
							// yongHuId unchanged.
							if (cache_list.get(i).yongHuId != null) {
								sourceList.get(i).yongHuId = cache_list.get(i).yongHuId;
							}
						}
						// 根据a-z进行排序源数据
						Collections.sort(sourceList, new Comparator<PhoneContactBean>() {
							@Override
							public int compare(PhoneContactBean con1, PhoneContactBean con2) {
								return con1.sortLetters.compareTo(con2.sortLetters);
							}
						});
						// Reached only when the response list is non-empty; an empty response
						// leaves the adapter without data.
						adapter.setList(sourceList);
					}
				} else {
					ToolLinlUtils.showToast(base, shouJiLianXiRenLieBiao.message);
				}
				// The dialog is dismissed on both the success and the error-code path; onFail
				// dismisses it too.
				dismissProgressDialog();
			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});

	}

	/**
	 * 获取联系人列表
	 * 
	 */
	private void getPhoneContacts() {
		contactUtil = new ContactUtil(base);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing contacts permission surfaces here as a SecurityException and
					// becomes message 1.
					sourceList.addAll(contactUtil.getContacts());
					// Message 2 is sent only when at least one contact was read, so an empty
					// address book triggers no request and no progress dialog.
					if (sourceList != null && sourceList.size() > 0) {
						mHandler.sendEmptyMessage(2);
					}
				} catch (SecurityException e) {
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rl_search:
			// Uses request code 33, the same code as the verification request launched from the
			// adapter, so both results go through one branch in onActivityResult.
			startActivityForResult(new Intent(base, SearchPhoneActivity.class), 33);
			break;
		case R.id.ll_back:
			finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty or missing number is ignored. A non-empty one is appended with a trailing
		// comma, and the list is redrawn so its row turns to "待验证".
		if (33 == requestCode && resultCode == RESULT_OK) {
			String shouJiHaoMa = data.getStringExtra("shouJiHaoMa");
			if (!TextUtils.isEmpty(shouJiHaoMa)) {
				daiYanZheng_string = daiYanZheng_string + shouJiHaoMa + ",";
			}
			adapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends ListItemAdapter<PhoneContactBean> implements SectionIndexer {
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(base, R.layout.adapter_new_friend_item, null);
				holder.cir_touxiang = (CircleImageView) convertView.findViewById(R.id.cir_touxiang);
				holder.tv_xianshiming = (TextView) convertView.findViewById(R.id.tv_xianshiming);
				holder.tv_neiRong = (TextView) convertView.findViewById(R.id.tv_neiRong);
				holder.tv_yitianjia = (TextView) convertView.findViewById(R.id.tv_yitianjia);
				holder.btn_jieshou = (Button) convertView.findViewById(R.id.btn_jieshou);
				holder.img_choice = (ImageView) convertView.findViewById(R.id.img_choice);
				holder.tv_lettter = (TextView) convertView.findViewById(R.id.tv_lettter);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so every optional view is reset to GONE first; otherwise the
			// state of the previous contact shown in this row would carry over.
			final PhoneContactBean bean = myList.get(position);
			holder.img_choice.setVisibility(View.GONE);

			holder.btn_jieshou.setVisibility(View.GONE);
			holder.tv_yitianjia.setVisibility(View.GONE);
			holder.tv_lettter.setVisibility(View.GONE);

			// The section is the character code of the first sort letter, e.g. "B" gives 66. The
			// header is shown only when this row is the first row whose letter matches, which
			// works because the list was sorted.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.tv_lettter.setVisibility(View.VISIBLE);
				holder.tv_lettter.setText(bean.getSortLetters());
			} else {
				holder.tv_lettter.setVisibility(View.GONE);
			}

			// Status "2" shows the "已添加" label; any other status shows the add button instead.
			if (bean.biaoZhi.equals("2")) {
				holder.tv_yitianjia.setVisibility(View.VISIBLE);
				holder.tv_yitianjia.setText("已添加");
			} else {
				holder.btn_jieshou.setVisibility(View.VISIBLE);
				holder.btn_jieshou.setText("添加");
				// The listener is set again on every bind so it captures the current row's bean
				// and not the one from a recycled row.
				holder.btn_jieshou.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(base, AskVerifyActivity.class);
						intent.putExtra("shouJiHaoMa", bean.Phone);

						// The greeting uses the user's real name, or the nickname when the real
						// name is empty.
						intent.putExtra("neiRong", "我是"
								+ (TextUtils.isEmpty(MyApp.getInstance().getLoginUser().getZhenShiXingMin()) ? MyApp
										.getInstance().getLoginUser().getNiCheng() : MyApp.getInstance().getLoginUser()
										.getZhenShiXingMin()));
						LogUtil.i("我是>>>  " + MyApp.getInstance().getLoginUser().getNiCheng() + "------"
								+ MyApp.getInstance().getLoginUser().getZhenShiXingMin());
						startActivityForResult(intent, 33);
					}
				});
			}

			// The pending check runs after the status branch, so "待验证" replaces both the add
			// button and the "已添加" label.
			if (TextUtils.isEmpty(daiYanZheng_string) == false) {
				// A leading comma is added so only whole numbers match: ",13800,13900," contains
				// ",13900," but not ",3900,".
				if (("," + daiYanZheng_string).contains("," + bean.Phone + ",")) {
					holder.tv_yitianjia.setVisibility(View.VISIBLE);
					holder.tv_yitianjia.setText("待验证");
					holder.btn_jieshou.setVisibility(View.GONE);
				}
			}

			// The same drawable is passed for all three image states, so loading, empty and failed
			// avatars all look the same.
			ImageLoader.getInstance().displayImage(bean.touXiangUrl, holder.cir_touxiang,
					ImageTools.getFadeOptions(R.drawable.icon_demo2, R.drawable.icon_demo2, R.drawable.icon_demo2));
			holder.tv_xianshiming.setText(bean.DisPlayName);
			holder.tv_neiRong.setText(bean.Phone);
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Linear scan over the current rows for the first one whose upper-cased first sort
			// letter equals the requested code; it returns -1 when no row matches.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = myList.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			LogUtil.i("getSectionForPosition>>>>  " + myList.get(position).getSortLetters());
			// Returns the first character of the sort letters widened to its int code, which
			// getView compares with getPositionForSection.
			return myList.get(position).getSortLetters().charAt(0);
		}

		class ViewHolder {
			CircleImageView cir_touxiang;
			TextView tv_xianshiming;
			TextView tv_neiRong;
			TextView tv_yitianjia;
			Button btn_jieshou;
			TextView tv_lettter;
			ImageView img_choice;
		}
	}

}
