/*
 * Shows a searchable, letter-grouped list of contacts loaded from the gateway, lets the user tick
 * one of them, and sends the ticked contact's id as the target of a recommendation. initView wires
 * the views and starts getDataForNet. On success, that callback drops the contact whose id equals
 * the intent's yongHuId, tags and sorts the rest in filledData, and hands them to MyAdapter. Every
 * keystroke in the search box runs filterData against sourceList, so sourceList must keep holding
 * the full sorted list. The confirm action runs recommendToFriend, which finds the selection by
 * scanning the adapter's current list for isOk rather than using the cached bean.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.aigestudio.datepicker.utils.LogUtil;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.model.NameCardBean;
import com.talretix.onehourclassroom.model.XuanZeLianXiRenLieBiaoBean;
import com.talretix.onehourclassroom.utils.CharacterParser;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.GsonUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.view.SideBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <P>
 * 文件名称：ChoiceContactsActivity.java
 * 
 * </p>
 */
public class ChoiceContactsActivity extends BaseActivity implements
		View.OnClickListener {
	private View title_bar;
	private TextView tv_back_title;
	private TextView tv_action;
	private TextView tv_title;
	private LinearLayout ll_icon_search;
	private EditText et_search_content;
	private RelativeLayout rl_delete_phone;
	private ListView listView;

	/**
	 * Also serves as the SectionIndexer that the side bar listener uses to jump to a letter.
	 */
	private MyAdapter adapter;
	private CharacterParser characterParser;
	private SideBar sidebar;
	private TextView tv_dialog;
	/**
	 * Starts as an empty list, so a search typed before the response arrives filters nothing and
	 * shows an empty list.
	 */
	private List<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> sourceList;

	/**
	 * Comes from the intent extra "yongHuId". It is sent as beiTuiJianRenId when loading and as
	 * haoYouYongHuId when recommending, and the contact with this id is removed from the list.
	 */
	private String yongHuId;
	private String beiTuiJianRenTouXiangUrl;// 没有用
	private String beiTuiJianRenName;// 没有用
	/**
	 * The bean currently ticked, or null; it is unticked when another row is picked, which keeps
	 * the choice to one contact.
	 */
	private XuanZeLianXiRenLieBiaoBean.LianXiRenBean cache_lianXiRenBean = null;
	/**
	 * Holder of the row last ticked, whose icon is reset directly when another row is picked.
	 */
	private ViewHolder cache_holder = null;
	private XuanZeLianXiRenLieBiaoBean xuanZeLianXiRenLieBiaoBean ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_contacts);
		showBaseUpBar(false);
	}

	@Override
	protected void initView() {
		title_bar = findViewById(R.id.title_bar);
		title_bar.findViewById(R.id.ll_back).setOnClickListener(this);
		tv_back_title = (TextView) title_bar.findViewById(R.id.tv_back_title);
		// The title bar's back area becomes a text-only "取消" link with its arrow hidden, and the
		// action text "确定" routes to onClick and recommendToFriend.
		tv_back_title.setText("取消");
		title_bar.findViewById(R.id.img_back).setVisibility(View.GONE);
		tv_action = (TextView) title_bar.findViewById(R.id.tv_action);
		tv_action.setText("确定");
		tv_action.setOnClickListener(this);

		tv_title = (TextView) title_bar.findViewById(R.id.tv_title);
		tv_title.setText("选择联系人");

		rl_delete_phone = (RelativeLayout) findViewById(R.id.rl_delete_phone);
		rl_delete_phone.setOnClickListener(this);
		ll_icon_search = (LinearLayout) findViewById(R.id.ll_icon_search);

		listView = (ListView) findViewById(R.id.listView);
		sidebar = (SideBar) findViewById(R.id.sidebar);
		// Stays hidden until a response with at least one contact arrives.
		sidebar.setVisibility(View.GONE);
		tv_dialog = (TextView) findViewById(R.id.tv_dialog);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		et_search_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Swaps the search icon for the clear button while the box has text, and back when
				// it is empty.
				if (s.length() > 0) {
					ll_icon_search.setVisibility(View.GONE);
					rl_delete_phone.setVisibility(View.VISIBLE);
				} else {
					ll_icon_search.setVisibility(View.VISIBLE);
					rl_delete_phone.setVisibility(View.GONE);
				}
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		characterParser = CharacterParser.getInstance();
		sidebar.setTextView(tv_dialog);
		// 设置右侧触摸监听
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no loaded contact's sortLetters starts with the touched letter, so the
				// list stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});

		sourceList = new ArrayList<XuanZeLianXiRenLieBiaoBean.LianXiRenBean>();

		adapter = new MyAdapter(base);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// The holder was attached as the row's tag in MyAdapter.getView.
				ViewHolder holder = (ViewHolder) view.getTag();
				XuanZeLianXiRenLieBiaoBean.LianXiRenBean bean = adapter.getList().get(
						position);
				// Toggles the tapped contact. For example, tick A and then tap B: B's icon turns
				// to yes, A's old row icon is reset through cache_holder, A's isOk becomes false,
				// and B becomes the cached selection.
				if (adapter.getList().get(position).isOk) {
					holder.img_choice.setImageResource(R.drawable.icon_tab_no);
					bean.isOk = false;
					cache_lianXiRenBean = null;
				} else {
					// The previous row is repainted by hand because the adapter is not refreshed
					// after a tick.
					if (cache_holder != null) {
						cache_holder.img_choice
								.setImageResource(R.drawable.icon_tab_no);
					}
					holder.img_choice.setImageResource(R.drawable.icon_tab_yes);
					bean.isOk = true;

					if (cache_lianXiRenBean != null) {
						cache_lianXiRenBean.isOk = false;
					}
					cache_lianXiRenBean = bean;
					cache_holder = holder;
				}
			}
		});
		// This must be read before getDataForNet, because both the request and the removal loop
		// use it.
		yongHuId = getIntent().getStringExtra("yongHuId");
		getDataForNet();
		
	}

	private void getDataForNet() {
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser()
				.getYongHuId());
		params.put("beiTuiJianRenId", yongHuId);
		// Both callbacks dismiss this dialog.
		showProgressDialog();
		
		LogUtil.i(">>>URL_XUANZELIANXIRENLIEBIAO    http://203.0.113.10:8080/onehour_gateway/xuanZeLianXiRenLieBiao?yongHuId="+MyApp.getInstance().getLoginUser()
				.getYongHuId()+"&beiTuiJianRenId="+yongHuId);
		CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/xuanZeLianXiRenLieBiao", params, new CommLinUtils.HttpCallBackString() {

			@Override
			public void onOk(String result) {
				xuanZeLianXiRenLieBiaoBean = GsonUtils.json2Bean(result, XuanZeLianXiRenLieBiaoBean.class);
				// Code "1" means success. Any other code shows the server message and hides the
				// side bar.
				if ("1".equals(xuanZeLianXiRenLieBiaoBean.code)) {
					if (xuanZeLianXiRenLieBiaoBean.list != null
							&& xuanZeLianXiRenLieBiaoBean.list.size() != 0) {
						sourceList = xuanZeLianXiRenLieBiaoBean.list;
						// 把被推荐人本身从列表中去掉
						Iterator<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> iterator = sourceList.iterator();
						// An Iterator is used so entries can be removed while walking the list;
						// removing inside a for-each would throw ConcurrentModificationException.
						while (iterator.hasNext()) {
							if(iterator.next().haoYouYongHuId.equals(yongHuId)){
								iterator.remove();
							}
						}
						// filledData returns a new, sorted list that contains the same bean
						// objects.
						sourceList = filledData(sourceList);
						sidebar.setVisibility(View.VISIBLE);
						adapter.setList(sourceList);
					} else {
						// An empty or missing list leaves the adapter with whatever it held
						// before.
						sidebar.setVisibility(View.GONE);
					}
				} else {
					ToolLinlUtils.showToast(base,
							xuanZeLianXiRenLieBiaoBean.message);
					sidebar.setVisibility(View.GONE);
				}
				dismissProgressDialog();

			}

			@Override
			public void onFail() {
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param mList
	 * @return
	 */
	private List<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> filledData(
			List<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> mList) {
		// The beans themselves are changed in place: each one gets its sortLetters here.
		List<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> list = new ArrayList<XuanZeLianXiRenLieBiaoBean.LianXiRenBean>();

		for (int i = 0; i < mList.size(); i++) {
			// 汉字转换成拼音 (an empty name sorts under "#")
			String sortString = characterParser
					.getSelling(mList.get(i).xianShiMing).concat("#").substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				mList.get(i).sortLetters = sortString;
			} else {
				// Digits, symbols and other non A–Z first characters are all grouped under "#".
				mList.get(i).sortLetters = "#";
			}
			list.add(mList.get(i));
		}
		// Collections.sort is stable, so contacts with the same letter keep their server order.
		// "#" (0x23) compares below "A" (0x41), so the "#" group comes first.
		Collections.sort(list, new Comparator<XuanZeLianXiRenLieBiaoBean.LianXiRenBean>() {
			@Override
			public int compare(XuanZeLianXiRenLieBiaoBean.LianXiRenBean lhs,
							   XuanZeLianXiRenLieBiaoBean.LianXiRenBean rhs) {
				return lhs.sortLetters.compareTo(rhs.sortLetters);
			}
		});
		return list;
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> filterDateList = new ArrayList<XuanZeLianXiRenLieBiaoBean.LianXiRenBean>();
		if (TextUtils.isEmpty(filterStr)) {
			// The shared sourceList object itself is used here, so the sort below reorders
			// sourceList in place; it is already in that order from filledData.
			filterDateList = sourceList;
		} else {
			filterDateList.clear();
			for (XuanZeLianXiRenLieBiaoBean.LianXiRenBean sortContactsBean : sourceList) {
				String name = sortContactsBean.xianShiMing;
				// A contact matches when the typed text appears anywhere in the display name, or
				// when the name's converted spelling starts with it. Both checks are
				// case-sensitive String operations.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortContactsBean);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, new Comparator<XuanZeLianXiRenLieBiaoBean.LianXiRenBean>() {
			@Override
			public int compare(XuanZeLianXiRenLieBiaoBean.LianXiRenBean cont1,
							   XuanZeLianXiRenLieBiaoBean.LianXiRenBean cont2) {
				return cont1.sortLetters.compareTo(cont2.sortLetters);
			}
		});
		adapter.setList(filterDateList);
	}
	
	
	/**
	 * 向网络 发送 推荐请求
	 */
	private void recommendToFriend() {
		
		RequestParams params = new RequestParams();
		params.put("yongHuId", MyApp.getInstance().getLoginUser().getYongHuId());
		params.put("haoYouYongHuId", yongHuId);
		// Only the contacts the adapter currently shows are scanned, and the last ticked one found
		// wins.
		int size = adapter.getList().size();
		String tuiJianMuBiaoRenIds ="";
		for (int positon = 0; positon < size; positon++) {
			XuanZeLianXiRenLieBiaoBean.LianXiRenBean cache_bean = adapter.getList().get(positon);
			if(cache_bean.isOk){
				tuiJianMuBiaoRenIds = cache_bean.haoYouYongHuId;
			}
		}
		// An empty id means nothing is ticked, so no request is sent.
		if(TextUtils.isEmpty(tuiJianMuBiaoRenIds)){
			ToolLinlUtils.showToast(base, "请选择联系人!");
		}else{
			params.put("tuiJianMuBiaoRenIds", tuiJianMuBiaoRenIds);
			showProgressDialog();
			LogUtil.i("把好友推荐好友 http://203.0.113.10:8080/onehour_gateway/baHaoYouTuiJianGeiPengYou?"+params.toString());
			CommLinUtils.startHttp(base, "http://203.0.113.10:8080/onehour_gateway/baHaoYouTuiJianGeiPengYou", params, new CommLinUtils.HttpCallBackString() {

				@Override
				public void onOk(String result) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						String code = object.optString("code");
						String message = object.optString("message");
						// On code "1", the whole response body is parsed again as a NameCardBean
						// and passed to MainActivity under "namecard". Any other code shows the
						// server message.
						if("1".equals(code)){
							 
							NameCardBean nameCardBean = GsonUtils.json2Bean(result, NameCardBean.class);
							Bundle bundle  = new Bundle();
							bundle.putSerializable("namecard", nameCardBean);
							startActivity(new Intent(base, MainActivity.class).putExtras(bundle));
							
						}else{
							ToolLinlUtils.showToast(base, message);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This sits after the try/catch, so the dialog also closes when the body is
					// not valid JSON.
					dismissProgressDialog();
				}

				@Override
				public void onFail() {
					dismissProgressDialog();
				}
			});
		}
		
		
	}
	
	

	@Override
	protected void initData() {

	}
	
	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Empties the search box and restores the full list.
		case R.id.rl_delete_phone:
			et_search_content.setText("");
			rl_delete_phone.setVisibility(View.GONE);
			// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
			filterData("");
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_action:
			recommendToFriend();
			break;

		default:
			break;
		}

	}

	/**
	 * Caches a row's views. It is stored as the row's tag so getView and onItemClick can reach
	 * them without findViewById.
	 */
	class ViewHolder {
		CircleImageView cir_touxiang;
		TextView tv_xianshiming;
		TextView tv_neiRong;
		ImageView img_choice;
		TextView tv_lettter;

	}

	/**
	 * Sections are the sort letters' char codes themselves, not indices into an array, which is
	 * why getSections returns null.
	 */
	class MyAdapter extends ListItemAdapter<XuanZeLianXiRenLieBiaoBean.LianXiRenBean> implements
			SectionIndexer {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(base,
						R.layout.item_choicecontacts, null);

				holder.cir_touxiang = (CircleImageView) convertView
						.findViewById(R.id.cir_touxiang);
				holder.tv_xianshiming = (TextView) convertView
						.findViewById(R.id.tv_xianshiming);
				holder.tv_neiRong = (TextView) convertView
						.findViewById(R.id.tv_neiRong);
				holder.img_choice = (ImageView) convertView
						.findViewById(R.id.img_choice);
				holder.tv_lettter = (TextView) convertView
						.findViewById(R.id.tv_lettter);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still show an earlier row's header, so it is hidden first and
			// shown again only when needed.
			holder.tv_lettter.setVisibility(View.GONE);
			holder.tv_neiRong.setVisibility(View.GONE);
			XuanZeLianXiRenLieBiaoBean.LianXiRenBean bean = myList.get(position);

			// The same placeholder drawable is used while loading, for an empty URL and on
			// failure.
			ImageLoader.getInstance().displayImage(bean.touXiangUrl, holder.cir_touxiang,
							ImageTools.getFadeOptions(R.drawable.icon_demo2,R.drawable.icon_demo2,R.drawable.icon_demo2));
			holder.tv_xianshiming.setText(bean.xianShiMing);
			// The letter header appears only on the first row of its group. For the sorted list
			// [#, A, A, B], row 2 has section 'A' (65), and getPositionForSection(65) returns 1,
			// not 2, so its header stays hidden.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				holder.tv_lettter.setVisibility(View.VISIBLE);
				holder.tv_lettter.setText(bean.sortLetters);
			} else {
				holder.tv_lettter.setVisibility(View.GONE);
			}

			if (bean.isOk) {
				holder.img_choice.setImageResource(R.drawable.icon_tab_yes);
			} else {
				holder.img_choice.setImageResource(R.drawable.icon_tab_no);
			}

			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex)// 传递进来的是哪个字母的int值，取该组中[0]的位置
		{
			// A linear scan from the top, so the first matching index is returned.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = myList.get(i).sortLetters;
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					// 如果俩个字母相等
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the char code of the sort letter, for example 65 for "A".
			return myList.get(position).sortLetters.charAt(0);
		}

	}

}
