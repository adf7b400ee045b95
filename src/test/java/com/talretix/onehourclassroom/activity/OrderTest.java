/*
 * Drives the order-management screen and the after-class tracking screen through the AppTest
 * helpers, checking what each order tab lists against the server's seeded data. openOrders logs
 * in, waits for a stored classroom id and then opens the screen. rows, row and names read one
 * tab's adapter, and waitForRows repeats that reading until the tab shows an exact string of
 * name-plus-state entries. confirm builds rows with row, so it only works on a tab that has
 * already loaded. Each order test therefore starts with openOrders, waits for its tabs' rows, and
 * only then clicks or asserts.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zom.easemob.chatuidemo.activity.ChatActivity;

public class OrderTest extends AppTest {

	/** The order screen as the home tab opens it, after a login (MainActivity measures the screen). */
	private OrderManagerActivity openOrders() {
		login();
		// The screen is opened only once the KETANGID preferences hold keTangId, so it never
		// starts before that value exists.
		waitFor(() -> app().getSharedPreferences("KETANGID", Context.MODE_PRIVATE).contains("keTangId"));
		return open(OrderManagerActivity.class);
	}

	/** The rows of tab i (its XListView, without header and footer). */
	private static ListAdapter rows(OrderManagerActivity a, int tab) {
		// A tab's fragment has no view until it is created, so rows returns null then; waitForRows
		// checks for that null before reading any row.
		View list = a.fragments.get(tab).getView();
		return list == null ? null : ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
	}

	private static View row(OrderManagerActivity a, int tab, int i) {
		// Inflates a fresh view for position i with nothing to recycle, parented on the tab's
		// list. It assumes rows is non-null, so it is only called after waitForRows has passed for
		// that tab.
		return rows(a, tab).getView(i, null, (ViewGroup) a.fragments.get(tab).getView());
	}

	private static String names(OrderManagerActivity a, int tab) {
		// Joins each row's name and state with nothing between them, and rows with one space, then
		// trims. For example, rows (X, 未使用) and (Y, 已使用) give "X未使用 Y已使用", and a tab with no rows
		// gives "".
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows(a, tab).getCount(); i++)
			s.append(text(row(a, tab, i), R.id.tv_name)).append(text(row(a, tab, i), R.id.tv_state)).append(' ');
		return s.toString().trim();
	}

	private static void waitForRows(OrderManagerActivity a, int tab, String names) {
		waitFor(() -> {
			idleFor(20); // the tabs load from posted tasks too
			// The whole string must match exactly, so a tab with an extra, missing or reordered
			// row keeps the wait going.
			return rows(a, tab) != null && names.equals(names(a, tab));
		});
	}

	/** Taps tv_ok on row i of the tab, types the code into the panel and confirms. */
	private static void confirm(OrderManagerActivity a, int tab, int i, String code) {
		row(a, tab, i).findViewById(R.id.tv_ok).performClick();
		// The panel is checked before typing, so a tap that did not open it fails here rather than
		// at the typing step.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_confirm_shiyongma).getVisibility());
		type(a, R.id.ed_shiyongma, code);
		click(a, R.id.btn_confirm_uses);
	}

	@Test
	public void todaysOrdersPerTabWithFooterAndCursor() {
		OrderManagerActivity a = openOrders();
		// For the same seed, tab 0 lists all three of today's orders, tab 1 only the unused ones
		// and tab 2 only the used one.
		waitForRows(a, 0, "陈静未使用 刘洋已使用 赵敏未使用");
		assertEquals("3", text(a, R.id.tv_jinRiYuYueShu));
		assertEquals("¥240.00", text(a, R.id.tv_jinRiYingShou));
		// The cursor spans one of the three tabs: MainActivity.width divided by 3, using integer
		// division.
		assertEquals(MainActivity.width / 3, a.findViewById(R.id.cursor).getLayoutParams().width);
		// Only unused rows show the confirm button; the used second row keeps it INVISIBLE rather
		// than GONE.
		assertEquals(View.VISIBLE, row(a, 0, 0).findViewById(R.id.tv_ok).getVisibility());
		assertEquals(View.INVISIBLE, row(a, 0, 1).findViewById(R.id.tv_ok).getVisibility());
		click(a, R.id.tv_tab_2);
		waitForRows(a, 1, "陈静未使用 赵敏未使用");
		click(a, R.id.tv_tab_3);
		waitForRows(a, 2, "刘洋已使用");
		// The chosen tab's label is drawn in bg_orange.
		assertEquals(a.getResources().getColor(R.color.bg_orange), ((android.widget.TextView) a.findViewById(R.id.tv_tab_3)).getCurrentTextColor());
		// another month and back, with no day tapped: today, whose orders are listed, stays highlighted
		ViewPager months = a.findViewById(R.id.vp_month);
		int month = months.getCurrentItem();
		// The pager moves one page away (to page 1 from page 0, otherwise back one) and then
		// returns, so the current month is shown again after a change.
		months.setCurrentItem(month == 0 ? 1 : month - 1);
		months.setCurrentItem(month);
		LinearLayout days = (LinearLayout) ((ViewGroup) a.findViewById(R.id.mhsv_day)).getChildAt(0);
		// Day views start at the 1st, so today is child today - 1, and every other day must be
		// unselected.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.getChildCount(); i++)
			assertEquals(i == today - 1, ((ViewGroup) days.getChildAt(i)).getChildAt(1).isSelected());
	}

	@Test
	public void choosingAnotherDayReloadsEveryTab() {
		OrderManagerActivity a = openOrders();
		waitForRows(a, 0, "陈静未使用 刘洋已使用 赵敏未使用");
		waitForRows(a, 1, "陈静未使用 赵敏未使用"); // the other tabs' first loads, so that they answer before the day's
		waitForRows(a, 2, "刘洋已使用");
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The 1st has no earlier day in the month, so the test picks child today, which is
		// tomorrow, and expects that day's seeded orders instead.
		boolean yesterday = today > 1;
		LinearLayout days = (LinearLayout) ((ViewGroup) a.findViewById(R.id.mhsv_day)).getChildAt(0);
		days.getChildAt(yesterday ? today - 2 : today).performClick();
		click(a, R.id.tv_tab_3); // straight to the third tab: it lists the chosen day too
		// On the 1st, the next day has no used order, so the third tab must end up empty.
		waitForRows(a, 2, yesterday ? "陈静已使用" : "");
		if (yesterday) {
			waitForRows(a, 0, "陈静已使用 周杰已过期");
			waitForRows(a, 1, "");
		} else {
			waitForRows(a, 0, "孙丽未使用");
			waitForRows(a, 1, "孙丽未使用");
		}
		// The count above the tabs stays 3 after another day is chosen, so it follows today's
		// orders, not the chosen day's.
		assertEquals("3", text(a, R.id.tv_jinRiYuYueShu));
		days.getChildAt(days.getChildCount() - 1).performClick(); // the month's last day ends on the next month's first
		// Builds the expected date: the 1st of the next month, with a 1-based month and no zero
		// padding. Setting day 1 before adding a month keeps a 31st from rolling past a short
		// month, and December rolls into month 1 of the next year.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// The newest broadcast intent carries the chosen range's end in beSelectedTime2.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-1",
				sent.get(sent.size() - 1).getStringExtra("beSelectedTime2"));
	}

	@Test
	public void confirmingUseNeedsTheCustomersCodeAndIsKept() {
		OrderManagerActivity a = openOrders();
		waitForRows(a, 0, "陈静未使用 刘洋已使用 赵敏未使用");
		waitForRows(a, 1, "陈静未使用 赵敏未使用");

		// A wrong code leaves the third row unused; the toast is the only sign that it was
		// refused.
		confirm(a, 0, 2, "000000");
		waitForToast("使用码不正确");
		assertEquals("未使用", text(row(a, 0, 2), R.id.tv_state));

		confirm(a, 0, 0, "482913");
		waitForToast("已确认使用");
		assertEquals("已使用", text(row(a, 0, 0), R.id.tv_state));
		// Once confirmed, the row loses its confirm button, just as the already-used row does.
		assertEquals(View.INVISIBLE, row(a, 0, 0).findViewById(R.id.tv_ok).getVisibility());

		// the unused tab still lists it: the server, which kept it used, refuses it
		confirm(a, 1, 0, "482913");
		waitForToast("该订单已使用");
	}

	@Test
	public void rowCallsOrMessagesTheCustomer() {
		OrderManagerActivity a = openOrders();
		waitForRows(a, 0, "陈静未使用 刘洋已使用 赵敏未使用");
		// Row 1 is the used order; its phone button starts an ACTION_DIAL intent with a tel: URI
		// rather than placing a call.
		row(a, 0, 1).findViewById(R.id.iv_callPhone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13500135002", dial.getDataString());
		row(a, 0, 1).findViewById(R.id.iv_sendMsg).performClick();
		// The message button opens the chat with the customer's id and name. The 0 passed to
		// getIntExtra is only the fallback, so a missing chatType would fail the check.
		Intent chat = started(a, ChatActivity.class);
		assertEquals("30002", chat.getStringExtra("userId"));
		assertEquals("刘洋", chat.getStringExtra("TeacherName"));
		assertEquals(1, chat.getIntExtra("chatType", 0));
	}

	@Test
	public void afterClassTrackingRowsShown() {
		// The order id goes in the dingDanId extra, and the seeded order has two tracking notes.
		KeHouGenZongActivity a = open(KeHouGenZongActivity.class, new Intent().putExtra("dingDanId", "DD1005"));
		ListView list = a.findViewById(R.id.listViewLin01);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("今天复习了分数加减法，课堂练习全部完成。", text(first, R.id.tv_msg));
		// Only the time of day is checked; the date part of tv_time is not asserted.
		assertTrue(text(first, R.id.tv_time).endsWith(" 17:30"));
	}
}
