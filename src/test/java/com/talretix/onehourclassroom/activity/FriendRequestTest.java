/*
 * Tests finding and adding friends: phone contacts with their status, search by number, WeChat
 * invitations and friend requests that a second user accepts, ignores or deletes. contacts() seeds
 * the phone's address book, with a flag for whether reading it is allowed. addFrom() drives the
 * verify screen that every add goes through, and loginAs() switches to the other user to check the
 * request arrived. The server's friend records, read through friends(), confirm each result.
 */
package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talretix.onehourclassroom.R;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import zom.easemob.chatuidemo.activity.ChatActivity;

/** Phone contacts, search by number, invitations and friend requests between two users. */
public class FriendRequestTest extends FriendTestBase {

	/** Adds (or invites) the contact of this row; returns the verify screen after its answer. */
	private AskVerifyActivity addFrom(android.app.Activity from, View button) {
		// The button starts the verify screen for a result; after sending, the verify screen shows
		// a dialog and finishes after a delay, which idleFor(2000) runs.
		button.performClick();
		Intent intent = started(from, AskVerifyActivity.class);
		AskVerifyActivity ask = open(AskVerifyActivity.class, intent);
		assertEquals("我是王明", text(ask, R.id.et_verify_content));
		click(ask, R.id.tv_action);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		idleFor(2000);
		assertTrue(ask.isFinishing());
		// Handing the result back lets the contacts screen update the row's status.
		returnResult(from, intent, ask);
		return ask;
	}

	@Test
	public void contactsShowTheirStatusAndOneIsInvited() {
		login();
		// Numbers come in mixed formats; the screen must reduce them to digits, as 13910086123 in
		// the third row shows.
		contacts(true, "张伟", "+86 136 0013 6000", "李娜", "138 0013 8001", "赵强", "139-1008-6123", "中国移动", "10086");
		PhoneCantactsActivity contacts = open(PhoneCantactsActivity.class);
		waitFor(() -> count(contacts) == 4);
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("13910086123"))); // the numbers are not logged
		// Rows are ordered by name: 李娜, then 张伟, 赵强 and 中国移动.
		View li = row(contacts, 0), zhang = row(contacts, 1), zhao = row(contacts, 2);
		assertEquals("李娜", text(li, R.id.tv_xianshiming));
		assertEquals("L", text(li, R.id.tv_lettter));
		assertEquals("添加", text(li, R.id.btn_jieshou));
		// 张伟's number belongs to an existing friend, so the row shows a label instead of the add
		// button.
		assertEquals("已添加", text(zhang, R.id.tv_yitianjia));
		assertFalse(shown(zhang, R.id.btn_jieshou));
		assertEquals("13910086123", text(zhao, R.id.tv_neiRong));

		addFrom(contacts, zhao.findViewById(R.id.btn_jieshou));
		assertEquals("待验证", text(row(contacts, 2), R.id.tv_yitianjia));
		// 10086 is contained in 13910086123 but is a different number, so its row must keep its
		// add button.
		assertTrue(shown(row(contacts, 3), R.id.btn_jieshou)); // 10086, a part of that number, was not asked
		// 13910086123 is not a user, so the request is stored as an invitation to that number with
		// the verify text.
		assertEquals("我是王明", friends().invitationTo("13910086123"));
	}

	@Test
	public void requestFromContactsIsListedAndAcceptedByTheOther() {
		login();
		contacts(true, "李娜", "13800138001");
		PhoneCantactsActivity contacts = open(PhoneCantactsActivity.class);
		waitFor(() -> count(contacts) == 1);
		addFrom(contacts, row(contacts, 0).findViewById(R.id.btn_jieshou));

		loginAs("13800138001");
		NewFriendsActivity newFriends = open(NewFriendsActivity.class);
		// 10002 already had a request from 陈静, so the new one from 王明 makes 2, newest first.
		waitFor(() -> count(newFriends) == 2);
		View request = row(newFriends, 0);
		assertEquals("王明", text(request, R.id.tv_xianshiming));
		assertEquals("我是王明", text(request, R.id.tv_neiRong));
		assertEquals("陈静", text(row(newFriends, 1), R.id.tv_xianshiming));
		request.findViewById(R.id.btn_jieshou).performClick();
		waitFor(() -> shadowOf(newFriends).peekNextStartedActivity() != null);
		assertEquals("10001", started(newFriends, ChatActivity.class).getStringExtra("userId"));
		assertEquals("已添加", text(row(newFriends, 0), R.id.tv_yitianjia));
		// Accepting opens chat with the sender and records the friendship on the server.
		assertTrue(friends().areFriends("10001", "10002"));
	}

	@Test
	public void requestIgnoredOnItsCardLeavesTheList() {
		loginAs("13800138001");
		NewFriendsActivity newFriends = open(NewFriendsActivity.class);
		waitFor(() -> count(newFriends) == 1);
		// Clicking a request opens the requester's card, where it can be accepted or ignored.
		list(newFriends).performItemClick(row(newFriends, 0), 0, 0);
		Intent intent = started(newFriends, RecommendFriendDataActivity.class);
		RecommendFriendDataActivity card = open(RecommendFriendDataActivity.class, intent);
		waitFor(() -> shown(card.getWindow().getDecorView(), R.id.ll_all));
		assertEquals("陈静", text(card, R.id.tv_name));
		assertEquals("接受", text(card, R.id.btn_accept));
		click(card, R.id.btn_ignore);
		waitFor(card::isFinishing);
		returnResult(newFriends, intent, card);
		// The ignored request must leave both the list and the server.
		assertEquals(0, count(newFriends));
		assertEquals(0, friends().pendingRequestsTo("10002"));
	}

	@Test
	public void requestDeletedByLongPress() {
		loginAs("13800138001");
		NewFriendsActivity newFriends = open(NewFriendsActivity.class);
		waitFor(() -> count(newFriends) == 1);
		// A long press opens a dialog whose delete entry removes the request.
		list(newFriends).getOnItemLongClickListener().onItemLongClick(list(newFriends), row(newFriends, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
		waitFor(() -> count(newFriends) == 0);
		assertEquals(0, friends().pendingRequestsTo("10002"));
	}

	@Test
	public void searchByNumberWithAndWithoutAMatch() throws Exception {
		login();
		contacts(true, "李娜", "13800138001", "张伟", "13600136000");
		SearchPhoneActivity search = open(SearchPhoneActivity.class);
		// The search screen keeps the loaded contacts in a private field; searching before both
		// are loaded would find nothing.
		java.lang.reflect.Field loaded = SearchPhoneActivity.class.getDeclaredField("sourceList");
		loaded.setAccessible(true);
		waitFor(() -> {
			try {
				return ((java.util.List<?>) loaded.get(search)).size() == 2;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		EditText input = (EditText) search.findViewById(R.id.et_phone_search);
		// 0013800 occurs inside 13800138001 but not inside 13600136000, so only 李娜 matches.
		input.setText("0013800");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> count(search) == 1);
		assertEquals("李娜", text(row(search, 0), R.id.tv_name));
		assertTrue(shown(row(search, 0), R.id.btn_add));

		// No number contains 5555; the result shows at once, with the list hidden and the
		// no-result view shown.
		input.setText("5555");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(shown(search.getWindow().getDecorView(), R.id.tv_no_result));
		assertEquals(View.GONE, list(search).getVisibility());
	}

	@Test
	public void addFriendInvitesThroughWeChatWithTheServersText() {
		login();
		AddFriendActivity add = open(AddFriendActivity.class);
		OnekeyShare before = OnekeyShare.lastShown();
		// Clicks again until a share shows, since the invitation text comes from the gateway and
		// earlier clicks may come before it.
		waitFor(() -> {
			add.findViewById(R.id.ll_weixin_friend).performClick();
			return OnekeyShare.lastShown() != before;
		});
		assertEquals(Wechat.NAME, OnekeyShare.lastShown().getParams().get("platform"));
		// The invitation text carries the logged-in user's phone.
		assertTrue(String.valueOf(OnekeyShare.lastShown().getParams().get("text")).contains("13800138000"));
		click(add, R.id.ll_phone_friend);
		started(add, PhoneCantactsActivity.class);
		click(add, R.id.rl_search);
		started(add, SearchPhoneActivity.class);
	}

	@Test
	public void addingYourOwnNumberIsRefused() {
		login();
		contacts(true, "我", "13800138000");
		PhoneCantactsActivity contacts = open(PhoneCantactsActivity.class);
		waitFor(() -> count(contacts) == 1);
		row(contacts, 0).findViewById(R.id.btn_jieshou).performClick();
		AskVerifyActivity ask = follow(contacts, AskVerifyActivity.class);
		click(ask, R.id.tv_action);
		// The gateway refuses a request to oneself; the verify screen stays open and nothing is
		// stored.
		waitForToast("不能添加自己为好友");
		assertFalse(ask.isFinishing());
		assertEquals(0, friends().pendingRequestsTo("10001"));
	}

	@Test
	public void contactsDeniedSaySo() {
		login();
		// false makes reading the contacts fail, so the screen says permission was denied.
		contacts(false, "李娜", "13800138001");
		open(PhoneCantactsActivity.class);
		waitForToast("读取联系人权限被拒绝");
	}
}
