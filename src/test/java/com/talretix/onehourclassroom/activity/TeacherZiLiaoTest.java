/*
 * Opens the teacher page for the seeded teacher and checks its header, each tab and its buttons
 * against the fake server's data. Some tests first change the teacher's stored profile or replace
 * a server endpoint, always before the page is opened. openTeacher waits until rl_all is visible
 * and a fragment has a view in the content container, so the first tab can be read at once. After
 * a tab-header click, tests wait for that tab's own views before reading them. drawn reads which
 * drawable resource an ImageView was given, and row inflates a list item with nothing to recycle.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.fragments.KeChengZiLiaoFragment;
import com.talretix.onehourclassroom.view.ExpandableListViewLin;
import com.talretix.onehourclassroom.view.ListViewLin;
import com.talretix.onehourclassroom.view.MyHorizontalScrollView;

import gateway.Endpoint;
import gateway.TeacherApi;

import zom.easemob.chatuidemo.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The teacher page of the seeded teacher 20001, as a friend's card opens it (extra laoshiID). */
public class TeacherZiLiaoTest extends AppTest {
	private static final String TEACHER = "20001";

	/** Opens the teacher page, as the manager 10001 is logged in, once its profile has come. */
	private TeacherZiLiaoActivity openTeacher() {
		TeacherZiLiaoActivity a = open(TeacherZiLiaoActivity.class, new Intent().putExtra("laoshiID", TEACHER));
		waitFor(() -> a.findViewById(R.id.rl_all).getVisibility() == View.VISIBLE && tab(a) != null);
		return a;
	}

	/** The view of the tab shown now, null before the first. */
	private static View tab(TeacherZiLiaoActivity a) {
		// Returns null while no fragment sits in content, or while that fragment has no view yet.
		Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.content);
		return shown == null ? null : shown.getView();
	}

	private static int drawn(View root, int id) {
		// getCreatedFromResId gives the drawable's resource id, so a test can name the status icon
		// by its R.drawable.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Row {@code i} of a list adapter, drawn. */
	private static View row(ListAdapter adapter, int i) {
		// Passing a null view and parent makes each call inflate a fresh row.
		return adapter.getView(i, null, null);
	}

	@Test
	public void profileShowsTheTeacherAndItsFirstTab() {
		login();
		TeacherZiLiaoActivity a = openTeacher();
		assertEquals("张伟", text(a, R.id.ziliao_zhanghao));
		assertEquals("1281", text(a, R.id.tv_liulang_num)); // 1280 seeded views and this one
		assertEquals("356.5", text(a, R.id.tv_leijikeshi_num));
		assertEquals("12", text(a, R.id.tv_biji_num));
		assertEquals("5年教龄", text(a, R.id.text_jiaoling));
		assertEquals("初中初三数学", text(a, R.id.text_xueduan_nianji_kemu));
		assertEquals("￥100/小时", text(a, R.id.text_min_jiage)); // the cheapest of the courses
		assertEquals("用心教好每一堂课", text(a, R.id.text_des));
		assertEquals("3.6", text(a, R.id.text_xingxing)); // the ratings' mean, 3.667, cut
		// The bar must hold the mean within 0.06; the cut text value 3.6 is 0.067 away and would
		// fail.
		assertEquals(3.667f, ((RatingBar) a.findViewById(R.id.item_rating)).getRating(), 0.06f);
		assertEquals("金牌教师", text(a, R.id.text_teacher));

		View tab = tab(a);
		assertEquals("张伟", text(tab, R.id.text_name));
		assertEquals("32", text(tab, R.id.text_age));
		assertEquals("北京师范大学", text(tab, R.id.text_xuexiao));
		assertEquals("(4条评价)", text(tab, R.id.text_zongpingjiashu));
		assertEquals("3.667分", text(tab, R.id.text_pingjunfen));
		assertEquals("3.8", text(tab, R.id.text_taidufen));
		// The four credential icons show four different states for the seeded teacher.
		assertEquals(R.drawable.yiyanzheng_img, drawn(tab, R.id.img_xueli));
		assertEquals(R.drawable.shanchu_img, drawn(tab, R.id.img_jiaoshi));
		assertEquals(R.drawable.renzhengshibai_img, drawn(tab, R.id.img_zhuanye));
		assertEquals(R.drawable.weirenzheng_img, drawn(tab, R.id.img_shenfen));
		// The profile tab shows two pictures in its horizontal strip.
		assertEquals(2, ((LinearLayout) ((MyHorizontalScrollView) tab.findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildCount());

		// the newest comment, with the teacher's reply (and its picture) and the parent's follow-up
		assertEquals("陈静", text(tab, R.id.text_jiazhang));
		assertEquals("12小时", text(tab, R.id.text_xiaoshi));
		assertEquals("学生上门", text(tab, R.id.text_shang_men));
		assertEquals("张老师讲课很耐心，孩子的数学进步很大。", text(tab, R.id.text_des));
		assertEquals("2026-07-20 18:30", text(tab, R.id.text_pingjia_time));
		ListAdapter replies = ((ListViewLin) tab.findViewById(R.id.lv_pingLun)).getAdapter();
		assertEquals(2, replies.getCount());
		View reply = row(replies, 0);
		assertEquals("【老师回复】:", text(reply, R.id.text_ddd));
		assertEquals("谢谢家长的信任，这是本周的课堂练习。", text(reply, R.id.tv_huifu));
		assertEquals(2, ((LinearLayout) ((MyHorizontalScrollView) reply.findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildCount());
		assertEquals("【家长追评】:", text(row(replies, 1), R.id.text_ddd));
		View reused = replies.getView(1, reply, null); // the follow-up, which has no pictures, in the reply's row
		// The reused row had two pictures and must now show none, so recycling clears the old
		// ones.
		assertEquals(0, ((LinearLayout) ((MyHorizontalScrollView) reused.findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildCount());

		click(a, R.id.rela_pingjia); // all ratings, under the teacher's name
		PingJiaListActivity ratings = follow(a, PingJiaListActivity.class);
		assertEquals(TEACHER, ratings.getIntent().getStringExtra("laoshiID"));
		waitFor(() -> text(ratings, R.id.text_teacher_name).equals("张伟"));

		// The seeded handler is kept so the replacement can call it and then strip two fields from
		// its answer.
		Endpoint profile = server.endpoints().get("huoQuLaoShiZhuYeGeRenXingxi");
		server.add("huoQuLaoShiZhuYeGeRenXingxi", r -> { // a teacher not rated yet, without the follow flag
			JsonObject o = (JsonObject) profile.handle(r), t = o.getAsJsonArray("list").get(0).getAsJsonObject();
			t.remove("pingJiaFenShu");
			t.remove("guanZhuBiaoZhi");
			return o;
		});
		// The page must still show the name when the rating and the follow flag are both missing.
		assertEquals("张伟", text(openTeacher(), R.id.ziliao_zhanghao));
	}

	@Test
	public void avatarEnlargesAndTheShareMenuOpens() {
		login();
		TeacherZiLiaoActivity a = openTeacher();
		click(a, R.id.ziliao_touxiang);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(dialog.findViewById(R.id.img_fangda));
		dialog.findViewById(R.id.rela_quanbu).performClick();
		assertFalse(dialog.isShowing());

		click(a, R.id.img_gengduo);
		assertNotNull(OnekeyShare.lastShown());
	}

	@Test
	public void coursesTabGroupsTheCoursesAndMarksTheAddress() {
		login();
		TeacherZiLiaoActivity a = openTeacher();
		click(a, R.id.ll_kecheng);
		// The tab icons swap: the courses icon is selected and the profile icon is not.
		assertEquals(R.drawable.kechengxinxi, drawn(a.getWindow().getDecorView(), R.id.img_kecheng));
		assertEquals(R.drawable.geren_unselect, drawn(a.getWindow().getDecorView(), R.id.img_ziliao));
		waitFor(() -> ((ExpandableListViewLin) a.findViewById(R.id.expandableListView)).getExpandableListAdapter() != null);
		View tab = tab(a);
		ExpandableListAdapter groups = ((ExpandableListViewLin) tab.findViewById(R.id.expandableListView)).getExpandableListAdapter();
		assertEquals(5, groups.getGroupCount());
		int[] sizes = { 2, 1, 0, 1, 2 }; // teacher visits, student visits, negotiated, video, areas
		for (int g = 0; g < 5; g++)
			assertEquals(sizes[g], groups.getChildrenCount(g));
		// A null view and parent make getChildView inflate a fresh child; this one is the second
		// course of the first group.
		View child = groups.getChildView(0, 1, false, null, null);
		assertEquals("高中 高三 数学", text(child, R.id.text_xueduan_kemu));
		assertEquals("￥180/小时", text(child, R.id.text_danjia));
		assertEquals("初中 初二 物理", text(groups.getChildView(3, 0, true, null, null), R.id.text_xueduan_kemu));
		child = groups.getChildView(4, 0, false, null, null);
		assertEquals("北京市 北京市 海淀区", text(child, R.id.text_xueduan_kemu));
		// Area rows carry no price, so text_danjia is INVISIBLE there.
		assertEquals(View.INVISIBLE, child.findViewById(R.id.text_danjia).getVisibility());

		ListAdapter features = ((GridView) tab.findViewById(R.id.gvl_teDian)).getAdapter();
		assertEquals(3, features.getCount());
		assertEquals("因材施教", features.getItem(1));
		assertEquals("北京市海淀区学院路37号", text(tab, R.id.tv_address));
		KeChengZiLiaoFragment courses = (KeChengZiLiaoFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		// The fragment's map field is read directly; its first marker must sit at the teacher's
		// coordinates within 1e-4.
		LatLng marker = courses.mBaiduMap.getMarkers().get(0).getPosition();
		assertEquals(39.981, marker.latitude, 1e-4);
		assertEquals(116.347, marker.longitude, 1e-4);
	}

	@Test
	public void coursesTabWithoutAnAddressSaysSoAndMarksNothing() {
		// the teacher has removed the usual address (in the teacher's own app)
		server.state.userById(TEACHER).data.getAsJsonObject(TeacherApi.PROFILE).remove("shouKeDiZhi");
		login();
		TeacherZiLiaoActivity a = openTeacher();
		click(a, R.id.ll_kecheng);
		// tv_address is null until the courses tab is created, so the null check comes first.
		waitFor(() -> a.findViewById(R.id.tv_address) != null && "老师暂未设置常用授课地址".equals(text(a, R.id.tv_address)));
		KeChengZiLiaoFragment courses = (KeChengZiLiaoFragment) a.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(courses.mBaiduMap.getMarkers().isEmpty());
	}

	@Test
	public void successCasesTabShowsExperienceStudentsAndSelfAssessment() {
		login();
		TeacherZiLiaoActivity a = openTeacher();
		click(a, R.id.ll_anli);
		// The test waits for at least one experience row, since the list fills in after the tab
		// appears.
		waitFor(() -> ((ListViewLin) a.findViewById(R.id.lvl_jingLi)).getAdapter().getCount() > 0);
		View tab = tab(a);
		ListAdapter past = ((ListViewLin) tab.findViewById(R.id.lvl_jingLi)).getAdapter();
		assertEquals(2, past.getCount());
		assertEquals("2015-09~2016-06", text(row(past, 0), R.id.tv_time)); // newest first
		// guowang stays INVISIBLE while there are good students; the next test shows it once the
		// list is empty.
		assertEquals(View.INVISIBLE, tab.findViewById(R.id.guowang).getVisibility());
		LinearLayout students = (LinearLayout) tab.findViewById(R.id.ll_good_students);
		assertEquals(1, students.getChildCount());
		assertEquals("成绩提高:30分", text(students.getChildAt(0), R.id.item_anli_score));
		assertEquals("在读学校:北京四中", text(students.getChildAt(0), R.id.item_anli_school));
		assertEquals(View.GONE, tab.findViewById(R.id.text_title).getVisibility());
		assertEquals("五年教学经验，擅长帮学生打好基础、找到方法", text(tab, R.id.text_ziwopingjia));
	}

	@Test
	public void successCasesTabWithNothingSetSaysSo() {
		// the teacher has removed the experience and the students (in the teacher's own app)
		JsonObject profile = server.state.userById(TEACHER).data.getAsJsonObject(TeacherApi.PROFILE);
		// Empty arrays, not removed keys, stand for no experience and no students.
		profile.add("jingLi", new JsonArray());
		profile.add("youXiuXueSheng", new JsonArray());
		login();
		TeacherZiLiaoActivity a = openTeacher();
		click(a, R.id.ll_anli);
		waitFor(() -> a.findViewById(R.id.text_title).getVisibility() == View.VISIBLE);
		View tab = tab(a);
		assertEquals("暂未设置优秀学生", text(tab, R.id.text_title));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.guowang).getVisibility());
		assertEquals(0, ((LinearLayout) tab.findViewById(R.id.ll_good_students)).getChildCount());
		assertEquals("五年教学经验，擅长帮学生打好基础、找到方法", text(tab, R.id.text_ziwopingjia));
	}

	@Test
	public void followThenUnfollowHoldOnTheServer() {
		login();
		// Each click goes to a freshly opened page, so which way the toggle goes must come from
		// the server's follow state.
		click(openTeacher(), R.id.img_guanzhu);
		waitForToast("关注成功");
		click(openTeacher(), R.id.img_guanzhu); // a new page knows the follow from the server
		waitForToast("取消关注成功");
		// A third page follows again, which shows the unfollow really cleared the server's state.
		click(openTeacher(), R.id.img_guanzhu);
		waitForToast("关注成功");
	}

	@Test
	public void friendRequestTurnsTheButtonToPending() {
		String phone = "13900139999"; // a manager who has just registered, no one's friend yet
		// The new user shares PASSWORD and logs in through the form rather than through login().
		server.state.addUser(phone, PASSWORD);
		LoginActivity login = startApp();
		type(login, R.id.et_Phone, phone);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_Login);
		waitFor(login::isFinishing);
		started(login, MainActivity.class);
		TeacherZiLiaoActivity a = openTeacher();
		// For someone who is not yet a friend, the button reads add-friend.
		waitFor(() -> "加好友".equals(text(a, R.id.btn_add_friend)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_add_friend).getVisibility());
		click(a, R.id.btn_add_friend);
		waitFor(() -> "待验证".equals(text(a, R.id.btn_add_friend)));
		// While the request waits, a second click only shows a toast and starts nothing.
		click(a, R.id.btn_add_friend);
		assertEquals("等待对方验证!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aFriendGetsTheChatScreen() {
		login(); // 10001 and the teacher are friends
		TeacherZiLiaoActivity a = openTeacher();
		waitFor(() -> "发消息".equals(text(a, R.id.btn_add_friend)));
		click(a, R.id.btn_add_friend);
		Intent chat = started(a, ChatActivity.class);
		assertEquals(TEACHER, chat.getStringExtra("userId"));
		assertEquals("张伟", chat.getStringExtra("TeacherName"));
	}

	@Test
	public void aUserWhoIsNoTeacherGetsTheServersMessage() {
		login();
		// The server refuses the profile for 30001 with a message that is shown as a toast. The
		// page body stays INVISIBLE and the friend button GONE.
		TeacherZiLiaoActivity a = open(TeacherZiLiaoActivity.class, new Intent().putExtra("laoshiID", "30001"));
		waitForToast("该老师不存在");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rl_all).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_add_friend).getVisibility());
	}
}
