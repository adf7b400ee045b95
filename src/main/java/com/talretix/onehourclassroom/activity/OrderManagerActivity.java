/*
 * Shows the order screen: three order tabs in a fragment pager under a sliding cursor, plus a
 * year, month and day picker whose chosen day is sent out as a broadcast. onCreate fills the date
 * lists first (initDateData) and builds the picker views second (initDateView), because the
 * pickers read yearList, monthList and currentMonth. The year and month pagers rebuild the day
 * strip through changeDayData and getDayList. A day tap stores beSelectedTime and beSelectedTime2
 * and broadcasts both under the action "com.shijian", and later tab switches rebroadcast the same
 * two values. Touches outside the use-code entry hide the keyboard and the confirm panel.
 */
package com.talretix.onehourclassroom.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.adapter.ListItemAdapter;
import com.talretix.onehourclassroom.adapter.MyFragmentPagerAdapter;
import com.talretix.onehourclassroom.adapter.MyViewPagerAdapter;
import com.talretix.onehourclassroom.fragments.OrderTab01Fragment;
import com.talretix.onehourclassroom.fragments.OrderTab02Fragment;
import com.talretix.onehourclassroom.fragments.OrderTab03Fragment;
import com.talretix.onehourclassroom.utils.DateLinUtils;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 订单界面，带滑动时间轴
 */
public class OrderManagerActivity extends BaseActivity implements View.OnTouchListener {

	private TextView tv_tab_1;
	private TextView tv_tab_2;
	private TextView tv_tab_3;
	private ImageView imageView;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	/**
	 * Static, so the last selected tab index is kept at class level rather than per instance;
	 * onPageSelected updates it.
	 */
	public static int currentIndex = 0;
	public List<Fragment> fragments;
	

	private static final int VIEWPAGER_SUM = 3; // 订单的标签数量
	/**
	 * Stays true until a tab other than the first is selected; while it is true, onPageSelected
	 * sends no broadcast.
	 */
	private boolean isFirstInit = true;
	
	
	private ViewPager vp_year, vp_month;
	private MyHorizontalScrollView mhsv_day;
	private LinearLayout ll_mhDay, ll_order_manager;
	public LinearLayout ll_confirmShiYongMa;
	public Button btn_confirmUses;
	public EditText ed_shiYongMa;

	/**
	 * Text colors for the current tab and the other tabs; initView loads them before initTextView
	 * applies them.
	 */
	private int selectColor, unSelectColor;
	
	public TextView tv_jinRiYuYueShu,tv_jinRiYingShou;
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window resizes when the soft keyboard shows; hideKeyboard compares the window's mode
		// against STATE_HIDDEN, and this value differs from it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_order_manager);
		// Order matters: initDateView reads yearList, monthList and currentMonth, which
		// initDateData fills.
		initDateData();
		initDateView();
		setTitleText("订单");
		
		
		// This re-reads the calendar and keeps currentDay zero-based, as initDateData set it and
		// as getDayList and the day taps use it.
		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH); // 获取的月，从0开始算的
		currentDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
	

		// Unpadded year-month-day: zero-based month 2 and day 4 give <year>-3-5. beSelectedTime2
		// stays null until a day is tapped, so a tab switch before that broadcasts a null second
		// value.
		beSelectedTime=currentYear+"-"+String.valueOf(currentMonth+1)+"-"+String.valueOf(currentDay+1);		

	}

	@Override
	protected void initView() {
		ll_mhDay = (LinearLayout) findViewById(R.id.ll_mhsv_day);
		// A tap on the day strip container hides the keyboard and the panel, and onClick also
		// moves the pager back to the first tab.
		ll_mhDay.setOnClickListener(this);

		selectColor = getResources().getColor(R.color.bg_orange);
		unSelectColor = getResources().getColor(R.color.black_95);
		
		ll_order_manager = (LinearLayout) findViewById(R.id.ll_order_manager);
		// Touches on the root layout go to onTouch, which hides the keyboard and the confirm panel
		// but does not consume the event.
		ll_order_manager.setOnTouchListener(this);
		
		ll_confirmShiYongMa =(LinearLayout) findViewById(R.id.ll_confirm_shiyongma);
		ed_shiYongMa =(EditText) findViewById(R.id.ed_shiyongma);
		btn_confirmUses =(Button) findViewById(R.id.btn_confirm_uses);
		// onClick has no case for btn_confirmUses, so a tap on it only moves the pager to the
		// first tab.
		btn_confirmUses.setOnClickListener(this);
		
		initTextView();
		initImageView();
		initViewPager();
	}
	
	
	private void initTextView() {
		
		tv_jinRiYuYueShu = (TextView) findViewById(R.id.tv_jinRiYuYueShu);
		tv_jinRiYingShou = (TextView) findViewById(R.id.tv_jinRiYingShou);
		
		tv_tab_1 = (TextView) this.findViewById(R.id.tv_tab_1);
		tv_tab_2 = (TextView) this.findViewById(R.id.tv_tab_2);
		tv_tab_3 = (TextView) this.findViewById(R.id.tv_tab_3);
		
		tv_tab_1.setTextColor(selectColor);
		tv_tab_2.setTextColor(unSelectColor);
		tv_tab_3.setTextColor(unSelectColor);

		tv_tab_1.setOnClickListener(this);
		tv_tab_2.setOnClickListener(this);
		tv_tab_3.setOnClickListener(this);
	}
	
	
	/**
	 * 设置底部数据
	 * 用于监听fragment刷新底部数据
	 */
	public void setBottomData(String nums, String moneys) {
		
		tv_jinRiYuYueShu.setText(nums);
		// Only the money value gets the ¥ prefix; nums is shown as given.
		tv_jinRiYingShou.setText("¥"+moneys);			
	}
	

	/**
     * 软键盘显示操作
     */
    private void displayKeyboard(EditText editText) {
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    
    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Without a focused view there is no window token to hide the keyboard from, so nothing
    	// happens.
    	if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }
    
	
	
	/**
	 * 初始化图片
	 */
	private void initImageView() {
		
		// Uses the static MainActivity.width as the screen width; the cursor takes one third of
		// it, so 1080 px gives 360 px.
		int screenW = MainActivity.width;
		imageView = (ImageView) findViewById(R.id.cursor);
		layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.width = screenW / VIEWPAGER_SUM; // 根据标签数量选择将屏幕平分的位数
		layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(layoutParams);
	}

	/**
	 * 初始化VIewpager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) this.findViewById(R.id.viewPager01);
		
		fragments =new ArrayList<Fragment>();

		fragments.add(new OrderTab01Fragment());
		fragments.add(new OrderTab02Fragment());
		fragments.add(new OrderTab03Fragment());
		
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(myFragmentPagerAdapter);
		viewPager.setOffscreenPageLimit(2); // 三个标签都保留，未先打开的标签也收到所选日期
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
	}

	/**
	 * Shared by initImageView and onPageScrolled; both read it back from the cursor view before
	 * changing it.
	 */
	private LinearLayout.LayoutParams layoutParams;

	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			// Moves the cursor by whole tab widths plus the scroll fraction: with a 360 px cursor,
			// page 1 at offset 0.5 gives a left margin of 540 px.
			layoutParams.leftMargin = (int) ((imageView.getWidth() * (arg0 + arg1)));
			imageView.setLayoutParams(layoutParams);
		}

		// 选页后修改标签文字颜色
		public void onPageSelected(int position) {
			changeTextViewColor(position);
			currentIndex = position;
		
			// The first move to tab 1 or tab 2 sends nothing, because isFirstInit is still true at
			// this check. It is cleared just below, so every later selection, including back to
			// tab 0, rebroadcasts the current selection.
			if(!isFirstInit){
			Intent intent = new Intent();
    		intent.setAction("com.shijian");
    		intent.putExtra("beSelectedTime", beSelectedTime);
    		intent.putExtra("beSelectedTime2", beSelectedTime2);
    		sendBroadcast(intent);
			}
		
			if(position!=0){
				isFirstInit=false;
			}
			
		}
	};
	private String beSelectedTime;
	private String beSelectedTime2;
	



	private void changeTextViewColor(int c) {

		// The pager only gives positions 0 to 2; case 3 greys out all three tabs.
		switch (c) {
		case 0:
			tv_tab_1.setTextColor(selectColor);
			tv_tab_2.setTextColor(unSelectColor);
			tv_tab_3.setTextColor(unSelectColor);
			break;
		case 1:
			tv_tab_1.setTextColor(unSelectColor);
			tv_tab_2.setTextColor(selectColor);
			tv_tab_3.setTextColor(unSelectColor);
			break;
		case 2:
			tv_tab_1.setTextColor(unSelectColor);
			tv_tab_2.setTextColor(unSelectColor);
			tv_tab_3.setTextColor(selectColor);
			break;
		case 3:
			tv_tab_1.setTextColor(unSelectColor);
			tv_tab_2.setTextColor(unSelectColor);
			tv_tab_3.setTextColor(unSelectColor);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Defaults to 0, so the day strip and any other registered view also move the pager to the
		// first tab.
		int c = 0;
		switch (v.getId()) {
		case R.id.tv_tab_1:
			c = 0;
			break;
		case R.id.tv_tab_2:
			c = 1;
			// The second and third tabs hide the keyboard and the use-code panel; the first tab
			// leaves them as they are.
			hideKeyboard();
			ll_confirmShiYongMa.setVisibility(View.GONE);
			break;
		case R.id.tv_tab_3:
			c = 2;
			hideKeyboard();
			ll_confirmShiYongMa.setVisibility(View.GONE);			
			break;
		case R.id.ll_mhsv_day:
			hideKeyboard();
			ll_confirmShiYongMa.setVisibility(View.GONE);
			break;
		}
		viewPager.setCurrentItem(c);
	}

	@Override
	protected void initData() {
	}

	private List<String> monthList = null; // 月份数据
	private List<String> yearList = null; // 年份数据

	private void initDateView() {
		vp_year = (ViewPager) findViewById(R.id.vp_year);
		vp_year.setAdapter(new YearPagerAdapter(yearList, base));
		// yearList holds 21 sorted years centred on the current one, so index 21 / 2 = 10 is the
		// current year.
		vp_year.setCurrentItem(yearList.size() / 2);// 默认显示当前年
		yearIndex = yearList.size() / 2;
		vp_year.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				yearIndex = arg0;
				// Changing the year or month rebuilds only the day list; beSelectedTime keeps the
				// last tapped day until another day is tapped.
				changeDayData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		vp_month = (ViewPager) findViewById(R.id.vp_month);
		vp_month.setAdapter(new MonthPagerAdapter(monthList, base));
		// currentMonth is zero-based, which matches its index into monthList.
		vp_month.setCurrentItem(currentMonth, true);
		monthIndex = currentMonth;
		vp_month.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				monthIndex = arg0;
				changeDayData();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mhsv_day = (MyHorizontalScrollView) findViewById(R.id.mhsv_day);
		mhsv_day.setLoadAllView(true);
		dayAdapter = new DayAdapter(base);
		dayAdapter.setList(getDayList());
		mhsv_day.setAdapter(dayAdapter);

		mhsv_day.post(new Runnable() {
			@Override
			public void run() {
				// This is posted so that mChildWidth is measured before scrolling. Day 10
				// (index 9) scrolls by 5 child widths.
				mhsv_day.scrollTo((mhsv_day.mChildWidth * (currentDay - 4)), 0);
			}
		});

		mhsv_day.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(LinearLayout mContainer, View view, int pos) {
				hideKeyboard();
				ll_confirmShiYongMa.setVisibility(View.GONE);
				// Clears every item first so that only the tapped day stays selected; child 1 of
				// each item layout is taken as the number TextView.
				for (int i = 0; i < mContainer.getChildCount(); i++) {
					TextView tv_number = (TextView) ((LinearLayout) mContainer.getChildAt(i)).getChildAt(1);
					tv_number.setSelected(false);
				}
				TextView tv_number = (TextView) ((LinearLayout) view).getChildAt(1);
				tv_number.setSelected(true);

				// pos is zero-based, so pos+1 is the tapped day; beSelectedTime2 is the day after it.
				beSelectedTime = yearList.get(yearIndex) + "-" + String.valueOf(monthIndex+1) + "-" + String.valueOf(pos+1);
				beSelectedTime2 = DateLinUtils.nextDay(yearList.get(yearIndex), monthIndex+1, pos+1);
				// Kept as the zero-based index so that getDayList marks this day again when the
				// year or month changes; if the new month has fewer days than this index needs, no
				// day is marked.
				currentDay=pos;

				// Sends the pair under the same action and extras as the tab pager's
				// onPageSelected.
				Intent intent = new Intent();
	    		intent.setAction("com.shijian");
	    		intent.putExtra("beSelectedTime", beSelectedTime);
	    		intent.putExtra("beSelectedTime2", beSelectedTime2);
	    		sendBroadcast(intent);			
	    		
			}
		});

	}

	private DayAdapter dayAdapter = null;
	/**
	 * currentMonth and currentDay are zero-based calendar values; yearIndex and monthIndex are the
	 * pager positions into yearList and monthList.
	 */
	private int currentYear = 0;
	private int currentMonth = 0;
	private int currentDay = 0;
	private int yearIndex = 0;
	private int monthIndex = 0;

	/**
	 * 初始化日期数据
	 */
	private void initDateData() {
		Calendar cal = Calendar.getInstance();
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH); // 获取的月，从0开始算的
		currentDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
		yearList = new ArrayList<String>();
		// The first loop adds the current year and the 10 before it, and the second adds the 10
		// after it, skipping the current year so it is not added twice. The sort orders them as
		// strings, which matches numeric order for four-digit years.
		for (int i = currentYear; i >= currentYear - 10; i--) {
			yearList.add("" + i);
		}
		for (int i = currentYear; i <= currentYear + 10; i++) {
			if (i != currentYear) {
				yearList.add("" + i);
			}
		}
		Collections.sort(yearList);
		monthList = new ArrayList<String>();
		// Two-digit labels "01" to "12", so getDayList can build a yyyy-MM key from them.
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				monthList.add("0" + i);
			} else {
				monthList.add("" + i);
			}
		}
	}

	private void changeDayData() {
		// Sets the adapter again after swapping the list so the scroll view lays out the new days.
		dayAdapter.setList(getDayList());
		mhsv_day.setAdapter(dayAdapter);
	}

	private List<DayItem> getDayList() {
		List<DayItem> dayList = new ArrayList<DayItem>();
		// Builds a yyyy-MM key from the two pager positions, e.g. month index 1 gives <year>-02;
		// DateLinUtils gives the day count for it.
		String sourceDate = yearList.get(yearIndex) + "-" + monthList.get(monthIndex);
		for (int i = 1; i <= DateLinUtils.getMonthDayCount(sourceDate); i++) {
			boolean check = false;
			// Marks the day whose zero-based index equals currentDay, so currentDay 9 marks day
			// 10.
			if (currentDay == i - 1) {
				check = true;
			}
			String day = "";
			if (i < 10) {
				day = "0" + i;
			} else {
				day = "" + i;
			}
			// Zero-padded yyyy-MM-dd passed to DateLinUtils.dayForWeek for the weekday label.
			String pTime = sourceDate + "-" + day;
			dayList.add(new DayItem("" + i, DateLinUtils.dayForWeek(pTime), check));
		}
		return dayList;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
			
		hideKeyboard();
		ll_confirmShiYongMa.setVisibility(View.GONE);
		// Returning false lets the event continue to other handlers.
		return false;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int action=event.getAction();
		switch(action){
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			hideKeyboard();
			ll_confirmShiYongMa.setVisibility(View.GONE);
			break;
		case MotionEvent.ACTION_CANCEL:
			hideKeyboard();
			ll_confirmShiYongMa.setVisibility(View.GONE);
			break;
			
		}
        return true;
    }
	
		
	/**
	 * 年份滑动器
	 *
	 */
	private class YearPagerAdapter extends MyViewPagerAdapter<String> {
		public YearPagerAdapter(List<String> list, Context context) {
			super(list, context);
		}

		@Override
		protected View getView(int position) {
			View view = View.inflate(context, R.layout.view_year_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_xxx);
			tv.setText(mList.get(position));
			return view;
		}
	}

	/**
	 * 月份滑动器
	 *
	 */
	private class MonthPagerAdapter extends MyViewPagerAdapter<String> {
		public MonthPagerAdapter(List<String> list, Context context) {
			super(list, context);
		}

		@Override
		protected View getView(int position) {
			View view = View.inflate(context, R.layout.view_month_item, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_xxx);
			tv.setText(mList.get(position));
			return view;
		}
	}

	/**
	 * One day in the strip: its number, the weekday text from DateLinUtils.dayForWeek, and whether
	 * it starts selected.
	 */
	class DayItem {
		public DayItem(String number, String week, boolean isCheck) {
			this.number = number;
			this.week = week;
			this.isCheck = isCheck;
		}

		boolean isCheck;
		String number;
		String week;
	}

	private class DayAdapter extends ListItemAdapter<DayItem> {
		public DayAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When convertView is given, it is reused through its HolderView tag, so only new
			// views are inflated and looked up.
			HolderView holder = null;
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
			// Sets the selection both ways because a reused view may still carry another day's
			// state.
			if (item.isCheck) {
				holder.tv_number.setSelected(true);
			} else {
				holder.tv_number.setSelected(false);
			}
			return convertView;
		}

		class HolderView {
			TextView tv_week;
			TextView tv_number;
		}
	}

	


}
