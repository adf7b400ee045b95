/*
 * Tests the friend card screen (RecommendFriendDataActivity) opened for a friend or for a name
 * card, its settings screen and chat between two logged-in users. card() turns key-value pairs
 * into intent extras and waits until the card's content shows. Several tests log in as a second
 * user with loginAs to check what the first one did, and read the server's friend records through
 * friends(). Screens opened for a result hand their answer back with returnResult.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.anhourclasss.ChangDiSettingActivity;
import com.talretix.onehourclassroom.model.NameCardBean;

import cn.sharesdk.onekeyshare.OnekeyShare;

import gateway.Endpoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import zom.easemob.chatuidemo.activity.ChatActivity;

/** Friend cards, name cards (recommendations), deleting a friend and chat between friends. */
public class FriendCardTest extends FriendTestBase {

	/** A card as the contacts list opens it for a friend, or as a name card in chat opens it. */
	private RecommendFriendDataActivity card(String... extras) {
		// Extras come in pairs of key then value; an odd count would read past the array end at
		// extras[i + 1].
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return loaded(open(RecommendFriendDataActivity.class, intent));
	}

	private RecommendFriendDataActivity loaded(RecommendFriendDataActivity card) {
		// ll_all shows only once the card's data has loaded, so tests can read its fields right
		// after.
		waitFor(() -> shown(card.getWindow().getDecorView(), R.id.ll_all));
		return card;
	}

	private static boolean shown(android.app.Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	@Test
	public void friendCardShowsTheFriendAndItsPages() {
		login();
		// haoYouBiaoZhi 1 opens the card as an existing friend, so the main button sends a
		// message.
		RecommendFriendDataActivity card = card("haoYouBiaoZhi", "1", "yongHuId", "20001");
		assertEquals("张伟", text(card, R.id.tv_name));
		assertEquals("电话:13600136000", text(card, R.id.tv_phone));
		assertEquals("地址:北京市西城区西单北大街120号", text(card, R.id.tv_address));
		assertEquals("发送消息", text(card, R.id.btn_accept));
		assertFalse(shown(card, R.id.ll_classroom_homepage));
		click(card, R.id.ll_teacher_homepage);
		assertEquals("20001", started(card, TeacherZiLiaoActivity.class).getStringExtra("laoshiID"));
		click(card, R.id.ll_data);
		assertEquals("tel:13600136000", shadowOf(card).getNextStartedActivity().getData().toString());
	}

	@Test
	public void chatMessageReachesTheOtherUser() {
		loginAs(PHONE);
		RecommendFriendDataActivity friend = card("haoYouBiaoZhi", "1", "yongHuId", "20001");
		click(friend, R.id.btn_accept);
		ChatActivity chat = follow(friend, ChatActivity.class);
		// Types and sends in the chat screen through the first EditText and Button found in it.
		find(chat.getWindow().getDecorView(), EditText.class).setText("周六下午有空教室");
		find(chat.getWindow().getDecorView(), Button.class).performClick();

		// The second user is 20001, the friend written to above, so the card opens chat with
		// 10001.
		loginAs("13600136000");
		RecommendFriendDataActivity card = card("haoYouBiaoZhi", "1", "yongHuId", "10001");
		click(card, R.id.btn_accept);
		ChatActivity other = follow(card, ChatActivity.class);
		ListView lines = find(other.getWindow().getDecorView(), ListView.class);
		assertEquals(1, lines.getAdapter().getCount());
		// One line proves the message sent before the switch was kept and delivered to the other
		// user.
		assertEquals("王明: 周六下午有空教室", lines.getAdapter().getItem(0));
	}

	@Test
	public void friendDeletedFromTheCardsSettings() {
		login();
		RecommendFriendDataActivity card = card("haoYouBiaoZhi", "1", "yongHuId", "20001");
		click(card, R.id.rl_more_setting);
		Intent intent = started(card, DataSettingActivity.class);
		// type 2 is the extra the card passes to its settings screen for a friend.
		assertEquals(2, intent.getIntExtra("type", 0));
		DataSettingActivity settings = open(DataSettingActivity.class, intent);
		click(settings, R.id.ll_share);
		assertTrue(String.valueOf(OnekeyShare.lastShown().getParams().get("title")).startsWith("Hi~这里是壹家教"));
		click(settings, R.id.ll_delete_friend);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(settings::isFinishing);
		returnResult(card, intent, settings);
		// The settings screen's result, once handed back, closes the card as well.
		assertTrue(card.isFinishing());
		assertFalse(friends().areFriends("10001", "20001"));
	}

	@Test
	public void friendRecommendedToAContactWhoAcceptsTheNameCard() {
		login();
		RecommendFriendDataActivity card = card("haoYouBiaoZhi", "1", "yongHuId", "20001");
		click(card, R.id.rl_more_setting);
		DataSettingActivity settings = follow(card, DataSettingActivity.class);
		click(settings, R.id.ll_recommend);
		Endpoint choices = server.endpoints().get("xuanZeLianXiRenLieBiao");
		// Wraps the real list handler and appends a friend with an empty name, to check how the
		// choice screen lists it.
		server.add("xuanZeLianXiRenLieBiao", r -> { // and a friend whose name is empty
			JsonObject o = (JsonObject) choices.handle(r), blank = new JsonObject();
			blank.addProperty("haoYouYongHuId", "30009");
			blank.addProperty("xianShiMing", "");
			o.getAsJsonArray("list").add(blank);
			return o;
		});
		ChoiceContactsActivity choice = follow(settings, ChoiceContactsActivity.class);
		waitFor(() -> count(choice) == 2);
		click(choice, R.id.tv_action);
		waitForToast("请选择联系人!");
		// The empty name sorts first under #, so 陈静 is at row 1.
		View row = row(choice, 1); // after the empty name, which is listed under "#"
		assertEquals("陈静", text(row, R.id.tv_xianshiming));
		list(choice).getOnItemClickListener().onItemClick(list(choice), row, 1, 1);
		click(choice, R.id.tv_action);
		waitFor(() -> shadowOf(choice).peekNextStartedActivity() != null);
		// Choosing a contact and confirming starts the main screen with the name card to send.
		NameCardBean nameCard = (NameCardBean) started(choice, MainActivity.class).getSerializableExtra("namecard");
		assertEquals("20001", nameCard.haoYouYongHuId);

		// 13500135000 is user 30001, who receives the card, as the final friendship check shows.
		loginAs("13500135000");
		RecommendFriendDataActivity received = card("tuiJianId", nameCard.tuiJianId, "tuiJianLeiXing", nameCard.tuiJianLeiXing);
		assertEquals("张伟", text(received, R.id.tv_name));
		assertTrue(shown(received, R.id.btn_ignore));
		click(received, R.id.btn_accept);
		waitFor(() -> shadowOf(received).peekNextStartedActivity() != null);
		assertEquals("20001", started(received, ChatActivity.class).getStringExtra("userId"));
		assertEquals("发送消息", text(received, R.id.btn_accept));
		assertTrue(friends().areFriends("30001", "20001"));
	}

	@Test
	public void nameCardAsksForFriendship() {
		login();
		// Name card 7002 of type 0 is for 李娜, who is not yet a friend, so the button asks for
		// friendship.
		RecommendFriendDataActivity card = card("tuiJianId", "7002", "tuiJianLeiXing", "0");
		assertEquals("李娜", text(card, R.id.tv_name));
		assertEquals("添加到通讯录", text(card, R.id.btn_accept));
		click(card, R.id.ll_classroom_homepage);
		assertEquals("10002", started(card, ChangDiSettingActivity.class).getStringExtra("keTangId"));
		click(card, R.id.btn_accept);
		Intent intent = started(card, AskVerifyActivity.class);
		AskVerifyActivity ask = open(AskVerifyActivity.class, intent);
		// The verify text is filled with the logged-in user's name.
		assertEquals("我是王明", text(ask, R.id.et_verify_content));
		click(ask, R.id.tv_action);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Moves the clock forward so the ask screen's delayed step after its dialog runs and it
		// finishes.
		idleFor(2000);
		returnResult(card, intent, ask);
		assertFalse(shown(card, R.id.btn_accept));
		// 10002 already had one request pending, so the new one makes 2.
		assertEquals(2, friends().pendingRequestsTo("10002"));
	}

	@Test
	public void expiredAndIgnoredNameCards() {
		login();
		RecommendFriendDataActivity expired = card("tuiJianId", "7001", "tuiJianLeiXing", "0");
		// Card 7001 is expired: the gateway's message shows and neither the accept button nor the
		// settings entry appears.
		waitForToast("推荐已过期");
		assertFalse(shown(expired, R.id.btn_accept));
		assertFalse(shown(expired, R.id.rl_more_setting));

		RecommendFriendDataActivity card = open(RecommendFriendDataActivity.class,
				new Intent().putExtra("tuiJianId", "7003").putExtra("tuiJianLeiXing", "1"));
		loaded(card);
		click(card, R.id.btn_ignore);
		waitFor(card::isFinishing);
		RecommendFriendDataActivity gone = open(RecommendFriendDataActivity.class,
				new Intent().putExtra("tuiJianId", "7003").putExtra("tuiJianLeiXing", "1"));
		// Once ignored, card 7003 is gone on the server, so opening it again shows the message and
		// closes the screen.
		waitForToast("该推荐已不存在");
		assertTrue(gone.isFinishing());
	}
}
