/*
 * Shows a classroom's income details for one chosen day and lets the user pick that day from a
 * year pager, a month pager and a horizontal strip of days. initData must run before initView: it
 * reads the classroom id from preferences, builds the year and month labels, sets today's one-day
 * range and sends the first request. initView needs yearList already filled. Turning either pager
 * rebuilds the day strip through changeDayData. Tapping a day resets the date range and calls
 * getIncomeDetail, whose callback fills the summary texts and the list adapter.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.adapter.MyViewPagerAdapter;
import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.DateLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeMingXiActivity extends BaseActivity {

	private ViewPager vp_year;
	private ViewPager vp_month;
	private MyHorizontalScrollView mhsv_day;
	private ListView mListView;

	private List<IncomeDetail> list = null;
	private List<String> monthList = null;
	private List<String> yearList = null;
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	/**
	 * Both indexes are positions in yearList and monthList, and getDayList and the day-click
	 * handler read them to form dates; monthIndex is zero-based, so 0 means "01".
	 */
	private int yearIndex = 0; // 当前的年份索引
	private int monthIndex = 0; // 当前的月份索引

	private DayAdapter dayAdapter = null;
	private IncomeDetailAdapter adapter = null;

	/**
	 * The request always asks for page 1 with 10 rows, because nothing changes dangQianYeMa.
	 */
	private int dangQianYeMa = 1;
	private final int meiYeShuLiang = 10;
	/**
	 * These two dates bound the query to a single day: the start is the chosen day and the end is
	 * the following day from DateLinUtils.nextDay. initData sets both before any request is sent.
	 */
	private String kaiShiShiJian = "2012-9-9";
	private String jieShuShiJian = "2015-9-9";
	private String keTangId;
	private SharedPreferences sp;
	private String jinRiYuYueShu;
	private String jinRiYingShou;

	private TextView tv_incomeJinRiYuYueShu;
	private TextView tv_incomeJinRiYingShou;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_ming_xi);
		setTitleText("收入明细");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		tv_incomeJinRiYuYueShu=(TextView) findViewById(R.id.tv_income_jinriyuyueshu);
		tv_incomeJinRiYingShou=(TextView) findViewById(R.id.tv_income_jinriyingshou);
		// The summary fields are shown only if already set; otherwise the layout's own text stays
		// until the response arrives.
		if (jinRiYuYueShu!=null){
		tv_incomeJinRiYuYueShu.setText(jinRiYuYueShu);
		}
		if (jinRiYingShou!=null){
			tv_incomeJinRiYingShou.setText("¥"+jinRiYingShou);
		}
		mListView = (ListView) findViewById(R.id.income_detail_listView);
		adapter = new IncomeDetailAdapter(base);
		mListView.setAdapter(adapter);

		vp_year = (ViewPager) findViewById(R.id.vp_year);
		vp_year.setAdapter(new YearPagerAdapter(yearList, base));
		// yearList holds 21 sorted entries, ten years on each side of the current one, so 21 / 2 =
		// 10 selects the current year.
		yearIndex = yearList.size() / 2;
		vp_year.setCurrentItem(yearIndex);
		vp_year.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				yearIndex = position;
				changeDayData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		vp_month = (ViewPager) findViewById(R.id.vp_month);
		vp_month.setAdapter(new MonthPagerAdapter(monthList, base));
		// Month positions are zero-based like Calendar.MONTH, so currentMonth maps straight to the
		// matching "01".."12" page.
		vp_month.setCurrentItem(currentMonth, true);
		monthIndex = currentMonth;
		vp_month.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				monthIndex = position;
				changeDayData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mhsv_day = (MyHorizontalScrollView) findViewById(R.id.mhsv_day);
		mhsv_day.setLoadAllView(true);
		dayAdapter = new DayAdapter(base);
		dayAdapter.setList(getDayList());
		mhsv_day.setAdapter(dayAdapter);

		// Deferred with post so the scroll runs on a later pass of the UI thread, after the day
		// children have been added and mChildWidth is set. It scrolls so the current day sits four
		// cells from the left edge: day index 9 (the 10th) scrolls 5 child widths.
		mhsv_day.post(new Runnable() {
			@Override
			public void run() {
				mhsv_day.scrollTo(mhsv_day.mChildWidth * (currentDay - 4), 0);
			}
		});
		mhsv_day.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(LinearLayout mContainer, View view, final int pos) {
				// Clears the selection on every day cell first, so only the tapped one is
				// highlighted. Each cell must be a LinearLayout whose child at index 1 is a
				// TextView.
				for (int i = 0; i < mContainer.getChildCount(); i++) {
					((TextView) ((LinearLayout) mContainer.getChildAt(i)).getChildAt(1)).setSelected(false);
				}
				((TextView) ((LinearLayout) view).getChildAt(1)).setSelected(true);
				// currentDay is kept so a later month or year change marks the same day number in
				// the rebuilt strip.
				currentDay = pos;
				// Month and day are not zero-padded here: month index 2 and position 4 give
				// "<year>-3-5".
				kaiShiShiJian = yearList.get(yearIndex) + "-"+String.valueOf(monthIndex+1) + "-"+String.valueOf(pos+1);
				jieShuShiJian = DateLinUtils.nextDay(yearList.get(yearIndex), monthIndex+1, pos+1);
				getIncomeDetail();
			}
		});
	}

	@Override
	protected void initData() {
		// The classroom id falls back to an empty string when it was never stored, so the null
		// check in getIncomeDetail still passes.
		sp=getSharedPreferences("KETANGID", MODE_PRIVATE);
		keTangId = sp.getString("keTangId", "");
		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		// currentDay is stored zero-based to match positions in the day strip, and +1 turns it
		// back into the calendar day.
		currentDay = cal.get(Calendar.DATE) - 1;
		kaiShiShiJian = currentYear + "-"+String.valueOf(currentMonth+1) + "-"+String.valueOf(currentDay+1);
		jieShuShiJian = DateLinUtils.nextDay(String.valueOf(currentYear), currentMonth+1, currentDay+1);
		yearList = new ArrayList<String>();
		// The first loop adds the current year and the ten before it. The second adds the ten
		// after it and skips the current year so it is not added twice. All entries are four-digit
		// strings, so the string sort also orders them by number.
		for (int i = currentYear; i >= (currentYear - 10); i--) {
			yearList.add("" + i);
		}
		for (int i = currentYear; i <= (currentYear + 10); i++) {
			if (i != currentYear) {
				yearList.add("" + i);
			}
		}
		Collections.sort(yearList);
		monthList = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				monthList.add("0" + i);
			} else {
				monthList.add("" + i);
			}
		}
		getIncomeDetail();
	}

	/**
	 * 按照当前选中的年月重新设置天的数量显示
	 */
	private void changeDayData() {
		dayAdapter.setList(getDayList());
		mhsv_day.setAdapter(dayAdapter);
	}

	private List<DayItem> getDayList() {
		List<DayItem> dayList = new ArrayList<IncomeMingXiActivity.DayItem>();
		// sourceDate has the form "yyyy-MM" because month labels are zero-padded, and
		// DateLinUtils.getMonthDayCount returns how many day cells to build.
		String sourceDate = yearList.get(yearIndex) + "-" + monthList.get(monthIndex);
		for (int i = 1; i <= DateLinUtils.getMonthDayCount(sourceDate); i++) {
			boolean check = false;
			if (currentDay == (i - 1)) {
				check = true;
			}
			String day = "";
			if (i < 10) {
				day = "0" + i;
			} else {
				day = "" + i;
			}
			// pTime is a padded "yyyy-MM-dd" date, for example "...-03-05", used only to get the
			// weekday label.
			String pTime = sourceDate + "-" + day;
			dayList.add(new DayItem("" + i, DateLinUtils.dayForWeek(pTime), check));
		}
		return dayList;
	}

	/**
	 * 获取收入明细
	 */
	private void getIncomeDetail() {
		RequestParams params = new RequestParams();
		params.put("dangQianYeMa", dangQianYeMa);
		params.put("meiYeShuLiang", meiYeShuLiang);
		if (keTangId != null && kaiShiShiJian != null && jieShuShiJian != null) {
			params.put("keTangId", keTangId);
			params.put("kaiShiShiJian", kaiShiShiJian);
			params.put("jieShuShiJian", jieShuShiJian);
			System.out.println("params:    " + params.toString());
			CommLinUtils.startHttpList(this, "http://203.0.113.10:8080/onehour_gateway/keTangShouRuMingXi", params, new CommLinUtils.HttpListCallBack() {

				@Override
				public void onOk(JSONArray arr) {
					// The response array carries one summary object: the day's booking count, the
					// day's income and a nested list that is stored as a string and parsed again
					// below.
					JSONObject obj=arr.optJSONObject(0);
					String changDiShouRuMingXiList = obj.optString("changDiShouRuMingXiList");
					String jinRiYuYueShu=obj.optString("jinRiYuYueShu");
					String jinRiYingShou=obj.optString("jinRiYingShou");
					tv_incomeJinRiYuYueShu.setText(jinRiYuYueShu);
					tv_incomeJinRiYingShou.setText(jinRiYingShou);
					try {
						// A fresh list replaces the old one, so a day with no entries empties the
						// list view. On a JSONException the adapter keeps its previous rows.
						JSONArray array=new JSONArray(changDiShouRuMingXiList);
						list = new ArrayList<IncomeDetail>();
						for (int i=0;i<array.length();i++){
							JSONObject json = array.optJSONObject(i);
							String benCiShouRu = json.optString("benCiShouRu");
							String riQi = json.optString("riQi");
							String shiYongRenXingMing = json.optString("shiYongRenXingMing");
							IncomeDetail income = new IncomeDetail(benCiShouRu, riQi, shiYongRenXingMing);
							list.add(income);
						}
						adapter.setList(list);
						SysooLin.i("list:" + list.toString());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFail() {
					SysooLin.i("解析数据失败，请检查");
				}
			});
		}
	}

	/**
	 * One income row: the amount, the income date and the user's name, all kept as the strings the
	 * server returned.
	 */
	class IncomeDetail {
		String benCiShouRu;
		String riQi;//收入日期
		String shiYongRenXingMing;
		public IncomeDetail(String benCiShouRu,String riQi,String shiYongRenXingMing) {
			super();
			this.benCiShouRu = benCiShouRu;
			this.riQi = riQi;
			this.shiYongRenXingMing=shiYongRenXingMing;
		}
	}

	/**
	 * 上部日期选项实体元素类型
	 */
	class DayItem {
		/**
		 * number is the day of the month without padding, and isCheck marks the cell that getView
		 * shows as selected.
		 */
		String number;// 号
		String week;// 星期
		boolean isCheck;

		public DayItem(String number, String week, boolean isCheck) {
			super();
			this.number = number;
			this.week = week;
			this.isCheck = isCheck;
		}
	}

	/**
	 * 用来接受收入数据的适配器的数据样式
	 */
	public class IncomeDetailAdapter extends ListItemAdapter<IncomeDetail> {

		public IncomeDetailAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, but finds the three text views again on every call
			// and then stores them as the tag.
			View ret = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.view_income_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.tv_name = (TextView) ret.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) ret.findViewById(R.id.tv_date);
			holder.tv_money = (TextView) ret.findViewById(R.id.tv_money);
			ret.setTag(holder);
			IncomeDetail income = myList.get(position);
			holder.tv_name.setText(income.shiYongRenXingMing);
			holder.tv_date.setText(income.riQi);
			holder.tv_money.setText("¥"+income.benCiShouRu);
			return ret;
		}

		class ViewHolder {
			public TextView tv_name;
			public TextView tv_date;
			public TextView tv_money;
		}
	}

	/**
	 * 时间滚动的适配器
	 * 
	 */
	private class DayAdapter extends ListItemAdapter<DayItem> {

		public DayAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// Standard holder pattern: child views are looked up only when a cell is first
			// inflated, and recycled cells reuse the tag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(context, R.layout.view_day_item, null);
				holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			DayItem item = myList.get(position);
			holder.tv_number.setText(item.number);
			holder.tv_week.setText(item.week);
			// Both branches are needed because a recycled cell may still be selected from its
			// previous position.
			if (item.isCheck) {
				holder.tv_number.setSelected(true);
			} else {
				holder.tv_number.setSelected(false);
			}
			return convertView;
		}

		class HolderView {
			TextView tv_number;
			TextView tv_week;
		}
	}

	// 年份自定义适配器
	private class YearPagerAdapter extends MyViewPagerAdapter<String> {
		public YearPagerAdapter(List<String> list, Context context) {
			super(list, context);
		}

		@Override
		protected View getView(int position) {
			// Each page inflates a new view showing the year string at that position.
			View view = View.inflate(context, R.layout.view_year_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_xxx);
			tv.setText(mList.get(position));
			return view;
		}
	}

	// 月份自定义适配器
	private class MonthPagerAdapter extends MyViewPagerAdapter<String> {
		public MonthPagerAdapter(List<String> list, Context context) {
			super(list, context);
		}

		@Override
		protected View getView(int position) {
			// Same as the year pager, but shows the padded month label, for example "01" for
			// position 0.
			View view = View.inflate(context, R.layout.view_month_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_xxx);
			tv.setText(mList.get(position));
			return view;
		}
	}

}
