/*
 * Exercises the classroom home page, the setting page, the peer list and the own detail page
 * against the gateway's classroom data, read back through room(key). Several tests swap an
 * endpoint through server.add for one that fails or trims its answer, keeping the original
 * Endpoint to put back, and check that the loading flag pd clears and that a cancelled or failed
 * avatar step does not turn the next cover change into an avatar change. Album photos are counted
 * through strip(), the LinearLayout inside the horizontal scroll view.
 */
package com.talretix.onehourclassroom.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.ChangDiDataActivity;
import com.talretix.onehourclassroom.activity.MyDetailDataActivity;
import com.talretix.onehourclassroom.activity.MyEvaluateActivity;
import com.talretix.onehourclassroom.activity.SiteListActivity;
import com.talretix.onehourclassroom.anhourclasss.AddPhotoActivity;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;
import com.talretix.onehourclassroom.anhourclasss.KeTangChangDiZhuYeActivity;

import cn.sharesdk.onekeyshare.OnekeyShare;

import gateway.Endpoint;
import gateway.VenueApi;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import zom.easemob.chatuidemo.activity.ChatActivity;

/** [G] The classroom home pages (own and a peer's), the own classroom page and the peer list. */
public class HomeTest extends VenueBase {

	private KeTangChangDiZhuYeActivity ownHome() {
		ownClassroom();
		KeTangChangDiZhuYeActivity a = open(KeTangChangDiZhuYeActivity.class,
				new Intent().putExtra("keTangId", "10001").putExtra("keTangName", "一小时课堂(中关村店)"));
		// The screen is ready once its name label shows the name loaded from the server.
		waitFor(() -> text(a, R.id.tv_changDiMing2).equals("一小时课堂(中关村店)"));
		return a;
	}

	/** The items of a MyHorizontalScrollView. */
	private static LinearLayout strip(Activity a, int id) {
		// The scroll view's first child is the LinearLayout holding one view per photo.
		return (LinearLayout) ((ViewGroup) a.findViewById(id)).getChildAt(0);
	}

	private String room(String key) {
		return VenueApi.classroom(server, "10001").get(key).getAsString();
	}

	@Test
	public void ownHomePageShowsItsDataAlbumAndNewestReview() {
		KeTangChangDiZhuYeActivity a = ownHome();
		// The seeded classroom has 4 rooms, 3 album photos and 10 reviews scoring 3.8, with 韩梅's
		// review shown as the newest.
		assertEquals("4间", text(a, R.id.tv_jiaoShiShuLiang2));
		assertEquals("9:00-21:00", text(a, R.id.tv_yingYeTime2));
		assertEquals("北京市海淀区中关村大街27号", text(a, R.id.tv_keTangDiZhi2));
		assertEquals(3, strip(a, R.id.id_horizontalScrollView).getChildCount());
		assertEquals("3.8分", text(a, R.id.tv_zongFen2));
		assertEquals("(10条评价)", text(a, R.id.tv_zongPingJiaShu2));
		assertEquals("韩梅", text(a, R.id.tv_pingJiaRenNiCheng2));
		click(a, R.id.iv_shared2);
		assertTrue(OnekeyShare.lastShown().getParams().get("title").toString().contains("一小时课堂(中关村店)"));
		click(a, R.id.tv_baseinfo_setting2);
		started(a, ChangDiDataActivity.class);
		click(a, R.id.tv_add_img2);
		assertEquals("10001", started(a, AddPhotoActivity.class).getStringExtra("keTangId"));
		click(a, R.id.tv_gengDuoPingJia2);
		// Both the more-reviews and the review-management links open MyEvaluateActivity marked as
		// the own home.
		assertTrue(started(a, MyEvaluateActivity.class).getBooleanExtra("isMySelfHome", false));
		click(a, R.id.tv_pinglun_management2);
		assertTrue(started(a, MyEvaluateActivity.class).getBooleanExtra("isMySelfHome", false));
		Endpoint page = server.endpoints().get("huoQuKeTangZhuYe");
		// The wrapped endpoint answers the normal page minus the first entry's pingLunList; the
		// second screen must still finish loading, which pd becoming null shows.
		server.add("huoQuKeTangZhuYe", r -> { // a page without its review list
			JsonObject o = (JsonObject) page.handle(r);
			o.getAsJsonArray("list").get(0).getAsJsonObject().remove("pingLunList");
			return o;
		});
		KeTangChangDiZhuYeActivity b = open(KeTangChangDiZhuYeActivity.class, new Intent().putExtra("keTangId", "10001"));
		waitFor(() -> b.pd == null);
	}

	@Test
	public void ownHomePageChangesAvatarAndCoverAndDeletesAPhoto() {
		KeTangChangDiZhuYeActivity a = ownHome();
		String avatar = room("touXiangUrl"), cover = room("beiJingTuUrl");
		click(a, R.id.civ_icon2);
		choose(0);
		// The avatar pick is given up by returning RESULT_CANCELED to the picker that was started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(a, R.id.iv_bg); // after an avatar pick given up, the cover is still a cover
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_change_fengmian).performClick();
		choose(1);
		answerPicker(a);
		// The new cover URL must reach both the server and the keTangBeiJing prefs, while the
		// avatar URL stays as it was.
		waitFor(() -> !room("beiJingTuUrl").equals(cover) && room("beiJingTuUrl").equals(app()
				.getSharedPreferences("keTangBeiJing", Context.MODE_PRIVATE).getString("keTangBeiJingTu", null)));
		assertEquals(avatar, room("touXiangUrl"));
		click(a, R.id.civ_icon2);
		choose(0);
		answerPicker(a);
		waitForToast("头像上传成功");
		assertFalse(avatar.equals(room("touXiangUrl")));
		// A long press on the first photo asks to delete it; the positive button removes it on the
		// server, and the strip drops from 3 to 2.
		strip(a, R.id.id_horizontalScrollView).getChildAt(0).findViewById(R.id.imageView2).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除课堂图片成功");
		waitFor(() -> strip(a, R.id.id_horizontalScrollView).getChildCount() == 2);
		assertEquals(2, VenueApi.classroom(server, "10001").getAsJsonArray("xiangCe").size());
	}

	@Test
	public void ownSettingPageTakesACroppedCoverWithTheCamera() {
		ownClassroom();
		ChangDiSettingActivity a = open(ChangDiSettingActivity.class, new Intent().putExtra("isMySelfHome", true)
				.putExtra("keTangId", "10001").putExtra("keTangName", "一小时课堂(中关村店)"));
		waitFor(() -> text(a, R.id.tv_changDiMing).equals("一小时课堂(中关村店)"));
		assertEquals(View.GONE, a.findViewById(R.id.iv_callPhone).getVisibility());
		String cover = room("beiJingTuUrl"), avatar = room("touXiangUrl");
		Endpoint upload = server.endpoints().get("shangChuanKeTangTouXiang");
		long[] failedAt = { 0 };
		// The failing upload records when it threw; waiting 300 ms past that gives the failure
		// time to reach the screen before the cover step starts.
		server.add("shangChuanKeTangTouXiang", r -> {
			failedAt[0] = System.currentTimeMillis();
			throw new IOException("gateway down");
		});
		click(a, R.id.civ_icon);
		choose(0);
		answerPicker(a);
		waitFor(() -> failedAt[0] > 0 && System.currentTimeMillis() - failedAt[0] > 300); // its failure is back
		server.add("shangChuanKeTangTouXiang", upload); // after an avatar upload that failed, the cover is still a cover
		click(a, R.id.iv_bg3);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_change_fengmian).performClick();
		choose(1);
		answerPicker(a); // the camera, then the crop screen
		// The crop request is checked before answerPicker answers it.
		assertEquals("com.android.camera.action.CROP", shadowOf(a).peekNextStartedActivityForResult().intent.getAction());
		answerPicker(a);
		waitFor(() -> !room("beiJingTuUrl").equals(cover));
		assertEquals(avatar, room("touXiangUrl"));
		// With the page endpoint failing, a new setting screen must still clear pd.
		server.add("huoQuKeTangZhuYe", r -> { throw new IOException("gateway down"); });
		ChangDiSettingActivity failed = open(ChangDiSettingActivity.class, new Intent().putExtra("isMySelfHome", true)
				.putExtra("keTangId", "10001"));
		waitFor(() -> failed.pd == null); // the screen is not left blocked
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		// Down, move and up share one down time and are 50 ms apart, dragging from y 10 to y 600;
		// idling the main looper then runs what the release posted.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The hint of the list's pull-down header ("正在刷新..." while a refresh runs). */
	private static String header(ListView list) {
		// Adapter position 0 is the pull-down header; its hint is the first child of its first
		// child.
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		return ((TextView) ((ViewGroup) header.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void peerListComesInPagesOfTenAndOpensAPeersPage() {
		ownClassroom();
		// With no latitude the list has nothing to ask for, so the first pull only closes the
		// header.
		MyApp.getInstance().weiDu = null; // not located yet
		Endpoint peers = server.endpoints().get("tongHangKeTangLieBiao");
		server.add("tongHangKeTangLieBiao", r -> { throw new IOException("gateway down"); });
		SiteListActivity a = open(SiteListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_listActivity);
		HeaderViewListAdapter all = (HeaderViewListAdapter) list.getAdapter();
		ListAdapter rows = all.getWrappedAdapter();
		// The footer is the last view of the whole adapter; its first child is the 查看更多 label that
		// loads the next page.
		TextView footer = (TextView) ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0);
		pull(list);
		assertEquals("下拉刷新", header(list)); // nothing to ask without a location: the header closes
		MyApp.getInstance().weiDu = 39.9836; // where the home tab's location put the manager
		MyApp.getInstance().jingDu = 116.3160;
		pull(list);
		waitFor(() -> "下拉刷新".equals(header(list))); // the request failed: the header closes
		footer.performClick(); // 查看更多: page 2, which fails too
		// A failed page 2 leaves the footer label back at 查看更多.
		waitFor(() -> "查看更多".equals(footer.getText().toString()));
		server.add("tongHangKeTangLieBiao", peers);
		footer.performClick(); // page 2 again, the first page still missing
		// With the endpoint restored, page 2 alone arrives with 2 rows; a pull then reloads page 1
		// for 10 rows, and the footer adds page 2 again for 12.
		waitFor(() -> rows.getCount() == 2);
		pull(list);
		waitFor(() -> rows.getCount() == 10);
		View first = rows.getView(0, null, list);
		assertEquals("阳光课堂(五道口店)", text(first, R.id.tv_className));
		assertEquals("2.1km", text(first, R.id.tv_distance));
		((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick(); // 查看更多
		waitFor(() -> rows.getCount() == 12);
		// List position 1 is the first row, after the pull header at 0, so it opens 阳光课堂 with id
		// 10002.
		list.performItemClick(null, 1, 0);
		Intent peer = started(a, ChangDiSettingActivity.class);
		assertEquals("10002", peer.getStringExtra("keTangId"));
		ChangDiSettingActivity p = open(ChangDiSettingActivity.class, peer);
		waitFor(() -> text(p, R.id.tv_changDiMing).equals("阳光课堂(五道口店)"));
		// A peer's setting page hides the settings link; its call button dials the peer's phone
		// and its message button opens a chat with 10002.
		assertEquals(View.GONE, p.findViewById(R.id.tv_baseinfo_setting).getVisibility());
		click(p, R.id.iv_callPhone);
		assertEquals("tel:13800138001", shadowOf(p).getNextStartedActivity().getData().toString());
		click(p, R.id.iv_sendMsg);
		assertEquals("10002", started(p, ChatActivity.class).getStringExtra("userId"));
	}

	@Test
	public void ownClassroomPageShowsItsData() {
		login();
		// This page needs only a login; it is ready once the name shows, after which seats, the
		// newest review and the 3 photos are checked.
		MyDetailDataActivity a = open(MyDetailDataActivity.class);
		waitFor(() -> text(a, R.id.tv_changDiMing).equals("一小时课堂(中关村店)"));
		assertEquals("30", text(a, R.id.tv_xueWeiShu));
		assertEquals("韩梅", text(a, R.id.tv_pingJiaRenNiCheng));
		assertEquals("到了才发现教室被占用，等了半小时。", text(a, R.id.tv_neiRong));
		assertEquals(3, strip(a, R.id.id_horizontalScrollView).getChildCount());
	}
}
