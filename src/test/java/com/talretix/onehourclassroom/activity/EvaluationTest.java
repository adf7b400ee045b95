/*
 * Tests the review lists of a classroom (MyEvaluateActivity) and of a teacher
 * (PingJiaListActivity) against the test gateway. The helpers read rows through the list's
 * HeaderViewListAdapter, build row views on demand and reach into each row's nested reply list.
 * Tests check the summary scores, paging through the footer, filtering by rating and posting a
 * reply. Two tests swap a gateway endpoint to make a request fail, then restore it.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;

import gateway.Endpoint;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EvaluationTest extends AppTest {

	/** The rows of the screen's XListView listView1 (without its header and footer). */
	static ListAdapter rows(Activity a) {
		// The list adapter wraps the real rows with header and footer views; getWrappedAdapter()
		// leaves only the review rows, so counts match the number of reviews loaded.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listView1)).getAdapter()).getWrappedAdapter();
	}

	static View row(Activity a, int i) {
		// Builds the view for row i fresh each time, so it reflects the adapter's data at the
		// moment of the call.
		return rows(a).getView(i, null, (ViewGroup) a.findViewById(R.id.listView1));
	}

	/** Text of reply i of a row's nested list. */
	static String reply(View row, int i, int id) {
		ListView replies = row.findViewById(R.id.lv_pingLun);
		return text(replies.getAdapter().getView(i, null, replies), id);
	}

	/** The footer text of the XListView ("查看更多" while load-more is on). */
	static View footer(Activity a) {
		HeaderViewListAdapter all = (HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listView1)).getAdapter();
		// The footer is the last position of the wrapping adapter; its first child is the view
		// whose visibility and click drive loading more.
		return ((ViewGroup) all.getView(all.getCount() - 1, null, null)).getChildAt(0);
	}

	static float rating(Activity a, int id) {
		return ((RatingBar) a.findViewById(id)).getRating();
	}

	private static Intent classroom(boolean own) {
		// keTangId 10001 is the classroom with reviews; isMySelfHome tells the screen whether the
		// viewer owns it.
		return new Intent().putExtra("keTangId", "10001").putExtra("isMySelfHome", own);
	}

	@Test
	public void classroomReviewsShowScoresRepliesFilterAndPages() {
		MyEvaluateActivity a = open(MyEvaluateActivity.class, classroom(false));
		// The first page holds 8 of the 10 reviews counted in tv_zongPingJiaShu.
		waitFor(() -> rows(a).getCount() == 8);
		assertEquals("3.8分", text(a, R.id.tv_pingJiaFenShu));
		assertEquals("10", text(a, R.id.tv_zongPingJiaShu));
		// The good, medium and bad counts 6, 2 and 2 add up to the 10 reviews.
		assertEquals("(6)(2)(2)", text(a, R.id.tv_haoPingShu) + text(a, R.id.tv_ZhongPingShu) + text(a, R.id.tv_chaPingShu));
		assertEquals(3.8f, rating(a, R.id.rb_pingjiaratingbar), 0.01f);
		assertEquals(3.9f, rating(a, R.id.rb_miaoShuXiangFuPingJia), 0.01f);
		assertEquals(3.7f, rating(a, R.id.rb_xiangYingSuDuPingJia), 0.01f);
		View newest = row(a, 0);
		assertEquals("韩梅梅", text(newest, R.id.tv_name));
		assertEquals("<一小时课堂  2小时>", text(newest, R.id.tv_KeTangInfo));
		// The reply button stays hidden because classroom(false) opens the list as a visitor.
		assertEquals(View.GONE, newest.findViewById(R.id.tv_rely).getVisibility());
		View answered = row(a, 7);
		assertEquals("【场地回复】：感谢反馈，附近的停车场我们已标在课堂主页。", reply(answered, 0, R.id.tv_huifu));
		assertEquals("追评：找到停车场了，谢谢。", reply(answered, 1, R.id.tv_huifu));

		footer(a).performClick();
		// One more page brings the 2 remaining reviews, 8 + 2 = 10; a further click finds no more
		// and hides the footer.
		waitFor(() -> rows(a).getCount() == 10);
		footer(a).performClick();
		waitFor(() -> footer(a).getVisibility() == View.GONE);
		assertEquals(10, rows(a).getCount());

		click(a, R.id.ll_fail);
		// The bad filter shows the 2 bad reviews and turns load-more back on.
		waitFor(() -> rows(a).getCount() == 2);
		assertEquals("周爸爸", text(row(a, 1), R.id.tv_name));
		assertTrue(a.findViewById(R.id.ll_fail).isSelected());
		assertEquals(View.VISIBLE, footer(a).getVisibility());
	}

	@Test
	public void replyThroughReviewManagementAfterMoreIsKeptAndShownAfterReload() {
		MainActivity main = login();
		// Reaching the list from the user's own classroom page is what makes the reply button show
		// on each row.
		click(main, R.id.tv_lookHome);
		ChangDiSettingActivity home = follow(main, ChangDiSettingActivity.class);
		click(home, R.id.tv_pinglun_management);
		MyEvaluateActivity a = follow(home, MyEvaluateActivity.class);
		waitFor(() -> rows(a).getCount() == 8);
		footer(a).performClick(); // 查看更多, until no more
		waitFor(() -> rows(a).getCount() == 10);
		footer(a).performClick();
		waitFor(() -> footer(a).getVisibility() == View.GONE);
		View newest = row(a, 0);
		assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_rely).getVisibility());
		newest.findViewById(R.id.iv_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13500135010", dial.getDataString());

		newest.findViewById(R.id.tv_rely).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_queding).performClick();
		// An empty reply is refused with a toast before any request.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		type(dialog, "谢谢您的评价，欢迎再来");
		dialog.findViewById(R.id.btn_queding).performClick();
		waitForToast("发表成功");
		assertFalse(dialog.isShowing());
		// reloaded from the first page, with load-more on again
		waitFor(() -> rows(a).getCount() == 8 && ((ListView) row(a, 0).findViewById(R.id.lv_pingLun)).getAdapter() != null);
		assertEquals("【场地回复】：谢谢您的评价，欢迎再来", reply(row(a, 0), 0, R.id.tv_huifu));
		assertEquals(View.VISIBLE, footer(a).getVisibility());

		// A fresh visitor screen reads the reviews from the gateway again, so the reply must be
		// stored there.
		MyEvaluateActivity again = open(MyEvaluateActivity.class, classroom(false));
		waitFor(() -> rows(again).getCount() == 8);
		assertEquals("【场地回复】：谢谢您的评价，欢迎再来", reply(row(again, 0), 0, R.id.tv_huifu));
	}

	private static void type(AlertDialog dialog, String text) {
		((android.widget.EditText) dialog.findViewById(R.id.editext_text)).setText(text);
	}

	@Test
	public void teacherRatingsWithRepliesPicturesAndFilter() {
		// laoshiID 20001 is a teacher with 4 reviews, 2 good, 1 medium and 1 bad.
		PingJiaListActivity a = open(PingJiaListActivity.class, new Intent().putExtra("laoshiID", "20001"));
		waitFor(() -> rows(a).getCount() == 4);
		assertEquals("3.6分", text(a, R.id.tv_pingJiaFenShu));
		assertEquals("4", text(a, R.id.tv_zongPingJiaShu));
		assertEquals("(2)(1)(1)", text(a, R.id.tv_haoPingShu) + text(a, R.id.tv_ZhongPingShu) + text(a, R.id.tv_chaPingShu));
		assertEquals("金牌教师", text(a, R.id.tv_dengJiMingCheng));
		assertEquals(3.8f, rating(a, R.id.rb_jiaoXueTaiDuPingJia), 0.01f);
		View newest = row(a, 0);
		assertEquals("陈静", text(newest, R.id.tv_name));
		assertEquals("< 小学五年级数学　学生上门　12小时 >", text(newest, R.id.tv_shangKeInfo));
		// Reply rows show a label in text_ddd and the text in tv_huifu, read here as one string.
		assertEquals("【老师回复】谢谢家长的信任，这是本周的课堂练习。", reply(newest, 0, R.id.text_ddd) + reply(newest, 0, R.id.tv_huifu));
		assertEquals("【家长追评】", reply(newest, 1, R.id.text_ddd));
		ListView replies = newest.findViewById(R.id.lv_pingLun);
		View pictures = replies.getAdapter().getView(0, null, replies).findViewById(R.id.id_horizontalScrollView);
		// The scroll view's first child is the row of pictures; 2 children means both pictures of
		// the reply were added.
		assertEquals(2, ((LinearLayout) ((ViewGroup) pictures).getChildAt(0)).getChildCount());

		click(a, R.id.ll_good);
		waitFor(() -> rows(a).getCount() == 2);
		assertTrue(a.findViewById(R.id.ll_good).isSelected());
		assertEquals("赵敏", text(row(a, 1), R.id.tv_name));
	}

	@Test
	public void reviewsOfNoClassroomShowTheServersMessage() {
		// keTangId 20001 names no classroom, so the gateway's message shows and the list stays
		// empty.
		MyEvaluateActivity a = open(MyEvaluateActivity.class, new Intent().putExtra("keTangId", "20001"));
		waitForToast("课堂不存在");
		assertEquals(0, rows(a).getCount());
		assertNull(a.pd); // the screen is not left blocked

		Endpoint reviews = server.endpoints().get("huoQuKeTangGengDuPingJia");
		// The replaced handler throws, so the first page of this screen never arrives.
		server.add("huoQuKeTangGengDuPingJia", r -> { throw new IOException("gateway down"); });
		MyEvaluateActivity failed = open(MyEvaluateActivity.class, classroom(false));
		waitFor(() -> failed.pd == null);
		server.add("huoQuKeTangGengDuPingJia", reviews);
		footer(failed).performClick(); // 查看更多 after a first page that never came
		// 2 rows is the size of the second page when 10 reviews come 8 on the first, so this click
		// asks for the page after the one that failed.
		waitFor(() -> rows(failed).getCount() == 2);
	}
}
