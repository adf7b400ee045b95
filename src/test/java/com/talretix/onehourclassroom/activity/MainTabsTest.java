/*
 * Tests the main screen's three tabs and the path from launcher through guide and splash to login.
 * Users are logged in through the overridden `loginAs`, which waits for the home tab's gateway
 * answer, and `call` plays requests from other users' apps straight into the gateway's endpoints
 * without a UI. Several tests replace an endpoint: a wrapper that edits the stored answer, one
 * that throws, or one held back by a `CountDownLatch` until the screen that asked is destroyed, to
 * prove its answer is still saved to shared preferences for other screens. Replaced endpoints stay
 * in place for the rest of a test, so later screens in that test see the changed behaviour.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;
import com.talretix.onehourclassroom.anhourclasss.KeTangChangDiZhuYeActivity;
import com.talretix.onehourclassroom.fragments.Main01NearbyFragment;
import com.talretix.onehourclassroom.model.NameCardBean;
import com.talretix.onehourclassroom.utils.GsonUtils;

import gateway.Endpoint;
import gateway.GatewayServer;
import gateway.HomeApi;
import gateway.Req;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import zom.easemob.chatuidemo.activity.ChatActivity;

/** The main screen's tabs: home dashboard, messages and contacts, "me"; the whole start. */
public class MainTabsTest extends AppTest {

	/** Logs a seeded user in and waits for the home tab's answer. */
	@Override
	protected MainActivity loginAs(String phone) {
		// A failed answer ends the wait through its toast instead of running until timeout, so
		// tests of failure can use this too.
		MainActivity main = super.loginAs(phone);
		waitFor(() -> text(main, R.id.ketang_name).length() > 0 || ShadowToast.getLatestToast() != null);
		return main;
	}

	/** What another party's app asks the gateway. */
	private JsonObject call(String name, String... params) throws Exception {
		// Built as the request another user's app would send, and handed to the endpoint directly
		// so no screen is involved.
		Req r = new Req("POST", "/onehour_gateway/" + name, name);
		// Arguments are name-value pairs; an odd count would index past the end of the array.
		for (int i = 0; i < params.length; i += 2)
			r.put(params[i], params[i + 1]);
		// Every endpoint called here answers with a JSON object, so the cast holds for the tests
		// below.
		return (JsonObject) server.endpoints().get(name).handle(r);
	}

	private static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}

	private static String rowText(ListView list, int i, int id) {
		// The row view is made through the adapter, so rows off screen can be read too.
		return text(list.getAdapter().getView(i, null, list), id);
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fullStartFromTheLauncherToTheHomeTab() {
		LoginActivity login = open(LoginActivity.class);
		// Launching login first sends the user to the guide, and the splash follows the guide's
		// last page.
		GuidanceActivity guide = follow(login, GuidanceActivity.class);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		guide.findViewById(R.id.tv_immediately).performClick();
		SplashActivity splash = follow(guide, SplashActivity.class);
		// Idling the splash's own display time lets it close, returning to the login screen opened
		// first.
		idleFor(SplashActivity.SHOW_MILLIS);
		type(login, R.id.et_Phone, PHONE);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_Login);
		waitFor(login::isFinishing);
		MainActivity main = follow(login, MainActivity.class);
		waitFor(() -> text(main, R.id.ketang_name).length() > 0);
		assertTrue(main.findViewById(R.id.tv_tab_home).isSelected());
		assertEquals("王明-一小时课堂(中关村店)", text(main, R.id.ketang_name));
	}

	@Test
	public void homeDashboardFilledSavedForTheOtherScreensAndShownOffline() {
		// The app reads its location from these properties, as the `weiDu`/`jingDu` assertions
		// below show.
		System.setProperty("location.latitude", "39.9836");
		System.setProperty("location.longitude", "116.316");
		MainActivity main = loginAs(PHONE);
		assertEquals("3", text(main, R.id.jinriyuyue)); // today's orders in the orders seed ([F])
		assertEquals("240.00", text(main, R.id.jinrishouru));
		assertEquals("430.00", text(main, R.id.zongshouru)); // the classroom's income ([E])
		assertEquals("368", text(main, R.id.fangke));
		assertEquals("资料完善度100%", text(main, R.id.tx_ziliaowanshandu));
		assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar1)).getProgress());
		Context c = app();
		assertEquals("10001", c.getSharedPreferences("KETANGID", 0).getString("keTangId", null));
		assertEquals("王明-一小时课堂(中关村店)", c.getSharedPreferences("KETANGID", 0).getString("keTangName", null));
		waitFor(() -> MyApp.getInstance().weiDu == 39.9836);
		assertEquals(116.316, MyApp.getInstance().jingDu, 0);
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");

		Endpoint home = server.endpoints().get("keTangShouYe");
		// Without `ziLiaoWanShanDu` in the answer the screen saves an empty string and shows 0%.
		server.add("keTangShouYe", r -> { // a classroom whose completeness is not known
			JsonObject o = (JsonObject) home.handle(r);
			o.getAsJsonArray("list").get(0).getAsJsonObject().remove("ziLiaoWanShanDu");
			return o;
		});
		MainActivity unknown = open(MainActivity.class);
		waitFor(() -> "".equals(c.getSharedPreferences("KETANGID", 0).getString("ziLiaoWanShanDu", null)));
		assertEquals("资料完善度0%", text(unknown, R.id.tx_ziliaowanshandu));

		// Preferences are cleared first, so finding `keTangId` afterwards proves the held-back
		// answer was saved even though its screen was destroyed.
		CountDownLatch gone = new CountDownLatch(1); // the answer comes after the screen is gone
		// If the latch times out the endpoint answers `null`, and the following wait fails instead
		// of hanging.
		server.add("keTangShouYe", r -> gone.await(15, TimeUnit.SECONDS) ? home.handle(r) : null);
		c.getSharedPreferences("KETANGID", 0).edit().clear().commit();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		gone.countDown();
		waitFor(() -> c.getSharedPreferences("KETANGID", 0).contains("keTangId")); // still kept for the other screens

		server.add("keTangShouYe", r -> { throw new IOException("gateway down"); });
		MainActivity failed = open(MainActivity.class);
		// The progress dialog of the first fragment being cleared shows the failure was handled
		// rather than left waiting.
		waitFor(() -> ((Main01NearbyFragment) failed.getSupportFragmentManager().getFragments().get(0)).pd == null);

		// With no active network the screen only toasts and fills its name and completeness from
		// the preferences the delayed answer saved above, which still held 100%.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = open(MainActivity.class);
		assertEquals("网络已断开，请检查网络状态", ShadowToast.getTextOfLatestToast());
		assertEquals("王明-一小时课堂(中关村店)", text(offline, R.id.ketang_name));
		assertEquals("资料完善度100%", text(offline, R.id.tx_ziliaowanshandu));
	}

	@Test
	public void bannerShowsTheAdsTurnsAndFallsBackToTheHomeImage() {
		MainActivity main = loginAs(PHONE);
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.convenientBanner)).getChildAt(0);
		waitFor(() -> banner.getAdapter() != null);
		assertEquals(2, banner.getAdapter().getCount());
		// Five seconds of idle time turn the banner once, from page 0 to 1.
		idleFor(5000);
		assertEquals(1, banner.getCurrentItem());

		// With the ads withdrawn the banner falls back to a single local image, `home01`.
		HomeApi.of(server).withdrawAds("1");
		MainActivity noAds = open(MainActivity.class);
		ViewPager local = (ViewPager) ((ViewGroup) noAds.findViewById(R.id.convenientBanner)).getChildAt(0);
		waitFor(() -> local.getAdapter() != null);
		assertEquals(1, local.getAdapter().getCount());
		ImageView page = (ImageView) local.getChildAt(0);
		assertEquals(R.drawable.home01, shadowOf(page.getDrawable()).getCreatedFromResId());

		// A failing ads endpoint must end in the same one-page fallback and not a missing banner.
		server.add("huoQuGuangGao", r -> {
			throw new IllegalStateException("ads store down");
		});
		MainActivity failed = open(MainActivity.class);
		ViewPager fallback = (ViewPager) ((ViewGroup) failed.findViewById(R.id.convenientBanner)).getChildAt(0);
		waitFor(() -> fallback.getAdapter() != null);
		assertEquals(1, fallback.getAdapter().getCount());
	}

	@Test
	public void homeLinksAndTilesOpenTheirScreens() {
		MainActivity main = loginAs(PHONE);
		click(main, R.id.tv_lookHome);
		Intent home = started(main, ChangDiSettingActivity.class);
		assertTrue(home.getBooleanExtra("isMySelfHome", false));
		assertEquals("10001", home.getStringExtra("keTangId"));
		assertEquals("王明-一小时课堂(中关村店)", home.getStringExtra("keTangName"));
		click(main, R.id.tv_NoCertification);
		started(main, CertificatedDataActivity.class);

		ViewPager tiles = (ViewPager) main.findViewById(R.id.vp_home);
		View first = tiles.getChildAt(0), second = tiles.getChildAt(1);
		assertEquals("订单管理", text(first, R.id.tv_tabLeft));
		first.findViewById(R.id.ll_tabLeft).performClick();
		started(main, OrderManagerActivity.class);
		first.findViewById(R.id.ll_tabRight).performClick();
		Intent venue = started(main, KeTangChangDiZhuYeActivity.class);
		assertEquals("10001", venue.getStringExtra("keTangId"));
		// The left arrow is hidden on the first tile page and appears once the right arrow turns
		// to the second.
		assertFalse(shown(main.getWindow().getDecorView(), R.id.iv_left));
		click(main, R.id.iv_right);
		assertEquals(1, tiles.getCurrentItem());
		assertTrue(shown(main.getWindow().getDecorView(), R.id.iv_left));
		assertEquals("收入管理", text(second, R.id.tv_tabLeft));
		second.findViewById(R.id.ll_tabLeft).performClick();
		started(main, IncomeManagerActivity.class);
		second.findViewById(R.id.ll_tabRight).performClick();
		started(main, SiteListActivity.class);
	}

	@Test
	public void contactsTabListsFriendsByLetterSearchesAndCountsRequests() throws Exception {
		// A friend request sent to user `10001` before login is what makes the unread count 1 on
		// both the tab and the contacts panel.
		call("shenQingJiaWeiHaoYou", "shenQingRenYongHuId", "10002", "beiShenQingRenYongHuId", "10001", "neiRong", "我是李娜");
		MainActivity main = loginAs(PHONE);
		waitFor(() -> shown(main.getWindow().getDecorView(), R.id.tv_unread_address_number));
		assertEquals("1", text(main, R.id.tv_unread_address_number));
		click(main, R.id.tv_tab_message);
		click(main, R.id.tv_contactbook);
		waitFor(() -> shown(main.getWindow().getDecorView(), R.id.ll_all));
		assertEquals("1", text(main, R.id.tv_msg_num));
		ListView friends = list(main.getWindow().getDecorView(), R.id.listView);
		assertEquals(2, friends.getAdapter().getCount());
		// Friends are grouped by initial letter; 陈静 sorts under C ahead of 张伟.
		assertEquals("C", rowText(friends, 0, R.id.tv_lettter));
		assertEquals("陈静", rowText(friends, 0, R.id.tv_xingming));
		assertEquals("张伟", rowText(friends, 1, R.id.tv_xingming));

		// The search matches both the pinyin of a name and a phone number prefix, and
		// `rl_delete_phone` clears it back to both friends.
		type(main, R.id.et_search_content, "zhang");
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("张伟", rowText(friends, 0, R.id.tv_xingming));
		type(main, R.id.et_search_content, "13500");
		assertEquals("陈静", rowText(friends, 0, R.id.tv_xingming));
		click(main, R.id.rl_delete_phone);
		assertEquals(2, friends.getAdapter().getCount());

		// The second row opens the friend's card marked as already a friend.
		friends.performItemClick(null, 1, 1);
		Intent card = started(main, RecommendFriendDataActivity.class);
		assertEquals("1", card.getStringExtra("haoYouBiaoZhi"));
		assertEquals("20001", card.getStringExtra("yongHuId"));
		click(main, R.id.ll_new_friends);
		started(main, NewFriendsActivity.class);

		Endpoint book = server.endpoints().get("tongXunLuLieBiao");
		// An extra friend with an empty display name has no initial letter, so it is grouped under
		// `#`, and that group comes first.
		server.add("tongXunLuLieBiao", r -> { // and a friend whose name is empty
			JsonObject o = (JsonObject) book.handle(r), blank = new JsonObject();
			blank.addProperty("haoYouYongHuId", "30009");
			blank.addProperty("xianShiMing", "");
			blank.addProperty("shouJiHaoMa", "13900139009");
			o.getAsJsonArray("list").add(blank);
			return o;
		});
		MainActivity again = open(MainActivity.class);
		click(again, R.id.tv_tab_message);
		click(again, R.id.tv_contactbook);
		ListView all = list(again.getWindow().getDecorView(), R.id.listView);
		waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
		assertEquals("#", rowText(all, 0, R.id.tv_lettter));
	}

	@Test
	public void contactsOfAUserWithoutFriendsShowTheAddPanel() throws Exception {
		// With this friendship deleted the user logged in next has no friends, so the add panel
		// replaces the list.
		call("shanChuHaoYou", "yongHuId", "20001", "haoYouYongHuId", "10002");
		MainActivity main = loginAs("13800138001");
		click(main, R.id.tv_tab_message);
		waitFor(() -> shown(main.getWindow().getDecorView(), R.id.ll_all));
		assertTrue(shown(main.getWindow().getDecorView(), R.id.rl_add));
		assertFalse(shown(main.getWindow().getDecorView(), R.id.fl_layout));
		click(main, R.id.ll_add_friend);
		started(main, AddFriendActivity.class);
	}

	@Test
	public void messageListShowsTheConversationsAndOpensTheChat() throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		// The chat account may already exist from an earlier run; creating it again throws, which
		// is ignored since only logging in is needed.
		try {
			chat.createAccountOnServer("30001", "30001");
		} catch (Exception alreadyThere) {
		}
		chat.login("30001", "30001", null);
		// Sent as user `30001` to `10001`, so the message list of the user logged in next shows
		// the conversation named after `30001`'s display name.
		chat.sendMessage(EMMessage.createTxtSendMessage("周六下午还有空教室吗", "10001"));
		MainActivity main = loginAs(PHONE);
		click(main, R.id.tv_tab_message);
		ListView messages = list(main.getWindow().getDecorView(), R.id.list_conversation);
		waitFor(() -> "陈静".equals(rowText(messages, 0, R.id.tv_name)));
		assertEquals("周六下午还有空教室吗", rowText(messages, 0, R.id.tv_message));
		messages.performItemClick(null, 0, 0);
		Intent intent = started(main, ChatActivity.class);
		assertEquals("30001", intent.getStringExtra("userId"));
		assertEquals("陈静", intent.getStringExtra("TeacherName"));
	}

	@Test
	public void nameCardRecommendedIsSentToItsTargetInChat() throws Exception {
		MainActivity main = loginAs(PHONE);
		// The recommendation answer doubles as the name card passed back to the main screen, which
		// then selects the message tab.
		NameCardBean card = GsonUtils.json2Bean(call("baHaoYouTuiJianGeiPengYou", "yongHuId", "10001",
				"haoYouYongHuId", "20001", "tuiJianMuBiaoRenIds", "30001").toString(), NameCardBean.class);
		Intent sent = new Intent(main, MainActivity.class).putExtra("namecard", card);
		MainActivity after = open(MainActivity.class, sent);
		assertTrue(after.findViewById(R.id.tv_tab_message).isSelected());

		// Logging in as the target of the recommendation lets the test read the chat the card was
		// sent into.
		loginAs("13500135000");
		ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("userId", "10001").putExtra("TeacherName", "王明"));
		// The chat screen is built in code, so its line list is reached by child position.
		ListView lines = (ListView) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		assertEquals("王明: [名片]张伟", lines.getAdapter().getItem(lines.getAdapter().getCount() - 1));
		lines.performItemClick(null, lines.getAdapter().getCount() - 1, 0);
		Intent open = started(chat, RecommendFriendDataActivity.class);
		// Tapping the card line opens the recommended friend's card with the same `tuiJianId`.
		assertEquals(card.tuiJianId, open.getStringExtra("tuiJianId"));
		assertEquals("1", open.getStringExtra("tuiJianLeiXing"));
	}

	@Test
	public void meTabShowsTheAccountCallsServiceAndLinks() {
		MainActivity main = loginAs(PHONE);
		CountDownLatch gone = new CountDownLatch(1); // an answer that comes after the screen is gone
		Endpoint me = server.endpoints().get("huoQuKeTangYongHuWo");
		// Same held-back pattern as the home tab: the "me" answer must still write the balance to
		// `YUE` after its screen is gone.
		server.add("huoQuKeTangYongHuWo", r -> gone.await(15, TimeUnit.SECONDS) ? me.handle(r) : null);
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		click(left.get(), R.id.tv_tab_myself);
		left.pause().stop().destroy();
		gone.countDown();
		waitFor(() -> app().getSharedPreferences("YUE", 0).contains("yue")); // still kept for the other screens
		// The original handler is put back so the visible screen below gets an immediate answer.
		server.add("huoQuKeTangYongHuWo", me);

		click(main, R.id.tv_tab_myself);
		waitFor(() -> text(main, R.id.tv_ziLiaoWanShanDu).length() > 0);
		assertEquals("500.00", text(main, R.id.tv_ziLiaoWanShanDu)); // the wallet's available balance ([D])
		assertEquals("王明", text(main, R.id.tv_nickName));
		assertEquals("138****8000", text(main, R.id.tv_userPhone));
		assertEquals(GatewayServer.BASE + "files/avatar10001.png", MyApp.getInstance().getLoginUser().getTouXiangUrl());
		click(main, R.id.imageView1);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// `rows` and `screens` are paired by index, so both arrays must keep the same order and
		// length.
		int[] rows = { R.id.ll_editData, R.id.iv_goMyData, R.id.ll_certificationData, R.id.ll_teachingData,
				R.id.ll_my_wallet, R.id.ll_my_evaluate, R.id.ll_setting, R.id.ll_talretix_wallet };
		Class<?>[] screens = { MyDataActivity.class, MyDataActivity.class, CertificatedDataActivity.class,
				ChangDiDataActivity.class, IncomeManagerActivity.class, EvaluateAppActivity.class, SettingsActivity.class,
				TalreTixWalletActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			started(main, screens[i]);
		}
	}

	@Test
	public void aboutUsOpensTheServersPage() {
		MainActivity main = loginAs(PHONE);
		click(main, R.id.tv_tab_myself);
		click(main, R.id.ll_about_app);
		Activity_ShowAdvertis page = follow(main, Activity_ShowAdvertis.class);
		assertEquals("关于我们", text(page, R.id.tv_Top_Title));
		WebView web = page.findViewById(R.id.webView);
		// The page arrives asynchronously, so the wait is for the first `loadDataWithBaseURL`
		// before its content is read.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
		// The HTML is loaded with the gateway page as base URL, so relative links in it resolve
		// against the server.
		assertEquals(GatewayServer.BASE + "guanYuWoMenHtml", loaded.baseUrl);
		assertTrue(loaded.data, loaded.data.contains("<h3>关于壹家教</h3><p>壹家教——一款O2O找好老师的学习服务平台。"));
	}
}
