/*
 * Shows a paged, pull-to-refresh list of sites near the device, fetched from a gateway endpoint,
 * and opens ChangDiSettingActivity when one is tapped. initData reads the classroom id from the
 * "KETANGID" preferences. startSiteList and onLoadMore send that id, the location held on MyApp
 * and the page number. A refresh resets to page 1 and replaces the list field. A load-more moves
 * to the next page and appends, and it rolls the counter back if the request fails or no location
 * is known. Both paths pass the list to SiteListAdapter and turn load-more off when a page brings
 * back fewer than ten rows, and onItemClick reads rows from that same field.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.ImageTools;
import com.talretix.onehourclassroom.utils.StringLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.view.CircleImageView;
import com.talretix.onehourclassroom.xlistviews.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// --------场地列表-----------
public class SiteListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Set up in initView; every request callback and the no-location branches call stopRefresh or
	 * stopLoadMore on it so its indicators end.
	 */
	private XListView listView = null;
	/**
	 * Page last asked for, starting at 1; onRefresh sets it back to 1 and onLoadMore moves it up
	 * before each request.
	 */
	private int currentPageNumber = 1;
	/**
	 * Page size sent to the server, while the enable checks in the callbacks compare against a
	 * literal 10, so changing this alone leaves those checks as they are.
	 */
	private int meiYeShuLiang = 10;
	/**
	 * Created in initView; both success callbacks pass it the current list.
	 */
	private SiteListAdapter adapter = null;
	private List<SiteList> list = new ArrayList<SiteList>(); // a load-more may come before any first page
	private String keTangId;
	/**
	 * Kept only so initData can read the stored classroom id.
	 */
	private SharedPreferences sp;

	/**
	 * Starts the first request right after the layout is set, so the first page loads without any
	 * pull.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_activity);
		setTitleText("场地列表");
		// 联网获取数据
		startSiteList();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Wires the list view to this activity for refresh, load-more and item taps, and attaches the
	 * adapter before any data comes in.
	 */
	@Override
	protected void initView() {
		listView = (XListView) findViewById(R.id.lv_listActivity);
		// 下拉刷新
		listView.setPullRefreshEnable(true);
		// Load-more starts enabled; each success callback then sets it from the size of the page
		// that came back.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new SiteListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * An empty string is the default when the key is missing, so keTangId is not null after this
	 * runs.
	 */
	@Override
	protected void initData() {
		// 拿到课堂Id
		sp = getSharedPreferences("KETANGID", Context.MODE_PRIVATE);
		keTangId = sp.getString("keTangId", "");
		Log.e("场地列表keTangId", keTangId);
	}

	/**
	 * One row of the response; every field is kept as the raw string from optString, which gives
	 * "" for a missing key.
	 */
	class SiteList {
		String keTangId;
		String changDiMingCheng;
		String pingJiaFenShu;
		String changDiWeiZhi;
		String jingdu;
		String weiDu;
		String keTangTouXiangUrl;
		String jiaGe;
		String xueWeiShuLiang;
		String juLi;
		String chengJiaoLiang;
		String yonghu_id;

		public SiteList(String keTangId, String changDiMingCheng,
				String pingJiaFenShu, String changDiWeiZhi, String jingdu,
				String weiDu, String keTangTouXiangUrl, String jiaGe,
				String xueWeiShuLiang, String juLi, String chengJiaoLiang,
				String yonghu_id) {
			this.keTangId = keTangId;
			this.changDiMingCheng = changDiMingCheng;
			this.pingJiaFenShu = pingJiaFenShu;
			this.changDiWeiZhi = changDiWeiZhi;
			this.jingdu = jingdu;
			this.weiDu = weiDu;
			this.keTangTouXiangUrl = keTangTouXiangUrl;
			this.jiaGe = jiaGe;
			this.xueWeiShuLiang = xueWeiShuLiang;
			this.juLi = juLi;
			this.chengJiaoLiang = chengJiaoLiang;
			this.yonghu_id = yonghu_id;
		}
	}

	/**
	 * Fetches page currentPageNumber and replaces the shown data, so it is only reached from
	 * onCreate and onRefresh, which keep that page at 1.
	 */
	private void startSiteList() {
		@SuppressWarnings("deprecation")
		RequestParams params = new RequestParams();
		// Without a classroom id or a location nothing is sent and the refresh indicator is just
		// stopped.
		if (keTangId != null && MyApp.getInstance().jingDu != null
				&& MyApp.getInstance().weiDu != null) {
			params.put("keTangId", keTangId);
			params.put("juLi", 5000);
			params.put("jingDu", MyApp.getInstance().jingDu);
			params.put("weiDu", MyApp.getInstance().weiDu);
			// The page counter is sent under "dangQianYeMa" and the page size under
			// "meiYeShuLiang".
			params.put("dangQianYeMa", currentPageNumber);
			params.put("meiYeShuLiang", meiYeShuLiang);
			CommLinUtils
					.startHttpList(
							base,
							"http://203.0.113.10:8080/onehour_gateway/tongHangKeTangLieBiao",
							params, new CommLinUtils.HttpListCallBack() {

								@Override
								public void onOk(JSONArray arr) {
									// A new list replaces the field, so rows added by earlier
									// load-mores are dropped on refresh.
									list = new ArrayList<SiteList>();
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr
												.optJSONObject(i);
										String keTangId = json
												.optString("keTangId");// 课堂Id
										String changDiMingCheng = json
												.optString("changDiMingCheng");// 场地名称
										String pingJiaFenShu = json
												.optString("pingJiaFenShu");// 评价分数
										String changDiWeiZhi = json
												.optString("changDiWeiZhi");// 场地位置
										String jingdu = json
												.optString("jingdu");// 经度
										String weiDu = json.optString("weiDu");// 纬度
										String keTangTouXiangUrl = json
												.optString("keTangTouXiangUrl");// 课堂头像Url
										String jiaGe = json.optString("jiaGe");// 价格
										String xueWeiShuLiang = json
												.optString("xueWeiShuLiang");// 座位数量
										String juLi = json.optString("juLi");
										String chengJiaoLiang = json
												.optString("chengJiaoLiang");// 成交数量
										String yonghu_id = json
												.optString("yongHuId"); //yonghuId
										list.add(new SiteList(keTangId,
												changDiMingCheng, pingJiaFenShu,
												changDiWeiZhi, jingdu, weiDu,
												keTangTouXiangUrl, jiaGe,
												xueWeiShuLiang, juLi,
												chengJiaoLiang,yonghu_id));
									}
									adapter.setList(list);
									// A full page means more may follow; for example, 7 rows turns
									// load-more off and 10 leaves it on.
									if (list.size() >= 10) {
										listView.setPullLoadEnable(true);
									} else {
										listView.setPullLoadEnable(false);
									}
									listView.setRefreshTime("刚刚");
									listView.stopRefresh();
								}

								@Override
								public void onFail() {
									Log.e("error", "请求失败");
									// On failure the old rows stay in place and only the refresh
									// indicator ends.
									listView.stopRefresh();
								}
							});
		} else {
			listView.stopRefresh(); // no location yet
		}
	}

	/**
	 * Fills each row of view_site_list_item from a SiteList entry, using a holder kept in the
	 * view's tag.
	 */
	private class SiteListAdapter extends ListItemAdapter<SiteList> {

		public SiteListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			HolderView holder;
			// A null view means there is nothing to reuse: the row is inflated and its child views
			// are looked up once, and a recycled row takes them from its tag.
			if (view == null) {
				view = View.inflate(context, R.layout.view_site_list_item, null);
				holder = new HolderView();
				holder.civ_icon = (CircleImageView) view
						.findViewById(R.id.civ_icon);
				holder.tv_className = (TextView) view
						.findViewById(R.id.tv_className);
				holder.tv_classAddress = (TextView) view
						.findViewById(R.id.tv_classAddress);
				holder.rb_siteList = (RatingBar) view
						.findViewById(R.id.rb_siteList);
				holder.tv_chengJiaoNum = (TextView) view
						.findViewById(R.id.tv_chengJiaoNum);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_zuoWeiNum = (TextView) view
						.findViewById(R.id.tv_zuoWeiNum);
				holder.tv_distance = (TextView) view
						.findViewById(R.id.tv_distance);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			// Reads from the adapter's own myList, filled by setList.
			SiteList item = myList.get(position);
			ImageTools.getImageLoader().displayImage(
					item.keTangTouXiangUrl, holder.civ_icon);
			holder.tv_className.setText(item.changDiMingCheng);
			holder.tv_classAddress.setText(item.changDiWeiZhi);
			// The score string is turned into the bar's value by a helper in StringLinUtils.
			holder.rb_siteList.setRating(StringLinUtils
					.fenShuBaoLiuYiWeiXiaoShu(item.pingJiaFenShu));
			holder.tv_chengJiaoNum.setText(item.chengJiaoLiang);
			// Price and seat count are set inside fixed text; for example, jiaGe "50" shows as
			// "¥50/小时".
			holder.tv_price.setText("¥" + item.jiaGe + "/小时");
			holder.tv_zuoWeiNum.setText("容纳" + item.xueWeiShuLiang + "个座位");
			holder.tv_distance.setText(item.juLi + "km");
			return view;
		}

		class HolderView {
			CircleImageView civ_icon;
			TextView tv_className;
			TextView tv_classAddress;
			RatingBar rb_siteList;
			TextView tv_chengJiaoNum;
			TextView tv_price;
			TextView tv_zuoWeiNum;
			TextView tv_distance;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The tapped position is one ahead of the list index, so the first site is read at
		// position 1.
		SiteList item = list.get(position - 1);
		// 传课堂iD
		String keTangId = item.keTangId;
		Intent intent = new Intent(base, ChangDiSettingActivity.class);
		intent.putExtra("keTangId", keTangId);
		intent.putExtra("yonghuId", item.yonghu_id);
		// ChangDiSettingActivity gets the site's classroom id and user id, with hideSetState set
		// to true.
		intent.putExtra("hideSetState", true);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes startSiteList replace the list instead of adding to it.
		currentPageNumber = 1;
		startSiteList();
	}

	@Override
	public void onLoadMore() {
		// The page is moved up before the request, so every path that does not load it must move
		// it back.
		currentPageNumber++;
		@SuppressWarnings("deprecation")
		RequestParams params = new RequestParams();
		// Rows are gathered here first so the list field changes only when the page actually has
		// rows.
		final ArrayList<SiteList> tempList = new ArrayList<SiteList>();
		if (keTangId != null && MyApp.getInstance().jingDu != null
				&& MyApp.getInstance().weiDu != null) {
			params.put("keTangId", keTangId);
			params.put("juLi", 5000);
			params.put("jingDu", MyApp.getInstance().jingDu);
			params.put("weiDu", MyApp.getInstance().weiDu);
			params.put("dangQianYeMa", currentPageNumber);
			params.put("meiYeShuLiang", meiYeShuLiang);
			SysooLin
					.i("keTangId:" + keTangId + "juLi:5000" + "jingDu"
							+ MyApp.getInstance().jingDu + "weiDu:"
							+ MyApp.getInstance().weiDu);
			CommLinUtils
					.startHttpList(
							base,
							"http://203.0.113.10:8080/onehour_gateway/tongHangKeTangLieBiao",
							params, new CommLinUtils.HttpListCallBack() {

								@Override
								public void onOk(JSONArray arr) {
									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = arr
												.optJSONObject(i);
										String keTangId = json
												.optString("keTangId");// 课堂Id
										String changDiMingCheng = json
												.optString("changDiMingCheng");// 场地名称
										String pingJiaFenShu = json
												.optString("pingJiaFenShu");// 评价分数
										String changDiWeiZhi = json
												.optString("changDiWeiZhi");// 场地位置
										String jingdu = json.optString("jingdu");// 经度
										String weiDu = json.optString("weiDu");// 纬度
										String keTangTouXiangUrl = json
												.optString("keTangTouXiangUrl");// 课堂头像Url
										String jiaGe = json.optString("jiaGe");// 价格
										String xueWeiShuLiang = json
												.optString("xueWeiShuLiang");// 座位数量
										String juLi = json.optString("juLi");
										String chengJiaoLiang = json
												.optString("chengJiaoLiang");// 成交数量
										String yonghu_id = json
												.optString("yongHuId"); //yonghuId
										tempList.add(new SiteList(keTangId,
												changDiMingCheng, pingJiaFenShu,
												changDiWeiZhi, jingdu, weiDu,
												keTangTouXiangUrl, jiaGe,
												xueWeiShuLiang, juLi,
												chengJiaoLiang,yonghu_id));
									}

									// Only a page with rows is appended; for example, after 10
									// rows on page 1, a page 2 of 4 rows gives 14 shown and
									// load-more turns off.
									if (tempList.size() > 0) {
										list.addAll(tempList);
										adapter.setList(list);
										if (tempList.size() < 10) {
											listView.setPullLoadEnable(false);
										} else {
											listView.setPullLoadEnable(true);
										}

									} else {
										// An empty page leaves currentPageNumber on that page, and
										// load-more is turned off so it is not asked for again.
										listView.setPullLoadEnable(false);
									}

									// Every success path ends the load-more indicator here,
									// whether or not rows were added.
									listView.stopLoadMore();
								}

								@Override
								public void onFail() {
									currentPageNumber--; // the page was not read: the next load-more asks for it again
									listView.stopLoadMore();
								}
							});
		} else {
			currentPageNumber--; // no location yet
			listView.stopLoadMore();
		}
	}
}
