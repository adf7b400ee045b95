/*
 * Exercises the classroom venue screens (venue data, opening hours, avatar, map location, album
 * and classroom settings) under Robolectric and reads classroom 10001 back from the gateway server
 * through VenueApi. venueData() and album() each call ownClassroom() first, which waits until the
 * classroom id is saved in prefs, then wait on a field the asynchronous load fills, so tests start
 * from loaded data. call() and upload() skip the UI and run endpoint handlers directly with a Req,
 * checking the returned code; this reaches server-side limits and validation that the screens
 * would block. room() reads one stored field back as a string.
 */
package com.talretix.onehourclassroom.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.Drawable;
import android.widget.PopupWindow;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.BaiduMapSelectActivity;
import com.talretix.onehourclassroom.activity.ChangDiDataActivity;
import com.talretix.onehourclassroom.activity.ClassManagerActivity;
import com.talretix.onehourclassroom.anhourclasss.AddPhotoActivity;
import com.talretix.onehourclassroom.view.HorizontalListView;

import gateway.GatewayServer;
import gateway.Req;
import gateway.VenueApi;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** [G] The venue screens of the own classroom against the gateway stand-in. */
public class VenueTest extends VenueBase {

	/**
	 * ownClassroom waits until the KETANGID prefs hold keTangId before the screen opens; the name
	 * field then marks the end of the load.
	 */
	private ChangDiDataActivity venueData() {
		ownClassroom();
		ChangDiDataActivity a = open(ChangDiDataActivity.class);
		waitFor(() -> text(a, R.id.ed_changdi_name).equals("一小时课堂(中关村店)"));
		return a;
	}

	@Test
	public void venueDataIsLoadedAndSaved() {
		ChangDiDataActivity a = venueData();
		assertEquals("120", text(a, R.id.ed_changdi_mianji));
		assertEquals("9:00", text(a, R.id.tv_begin_time));
		assertEquals("21:00", text(a, R.id.tv_end_time));
		type(a, R.id.ed_changdi_name, "一小时课堂(海淀店)");
		type(a, R.id.ed_changdi_mianji, "150");
		click(a, R.id.tv_Top_Event);
		waitFor(a::isFinishing);
		assertEquals("场地资料修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("一小时课堂(海淀店)", room("changDiMingCheng"));
		assertEquals("150", room("changDiMianJi"));
		// Hours shown as "9:00" and "21:00" are stored as bare hour numbers and are left unchanged
		// by this save.
		assertEquals("9", room("kaiShiYinYeShiJian"));
		assertEquals("21", room("jieShuYinYeShiJian"));
		// A throwing load endpoint makes a fresh screen's fetch fail; its progress dialog field pd
		// must still return to null.
		server.add("huoQuChangDiZiLiao", r -> { throw new IOException("gateway down"); });
		ChangDiDataActivity failed = open(ChangDiDataActivity.class);
		waitFor(() -> failed.pd == null); // the screen is not left blocked
	}

	/** Drags the picker by whole items (positive: later items), as a finger would. */
	private static void drag(View picker, int items) {
		// Each item is taken as a fifth of the picker's height, at least one pixel: a 250-pixel
		// picker with items 2 gives step 100, a move from y 100 to 0. A positive count moves the
		// finger up.
		float step = Math.max(1f, picker.getHeight() / 5f) * items, y = 100;
		// All three events share one down time and are 50 ms apart, so the picker sees one quick
		// drag gesture.
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y - step, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - step, 0));
	}

	/**
	 * Opens the hours popup, drags the start wheel then the end wheel, and confirms with
	 * btn_queding.
	 */
	private static void pickHours(ChangDiDataActivity a, int startItems, int endItems) {
		click(a, R.id.li_time);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		drag(menu.findViewById(R.id.pickview), startItems);
		drag(menu.findViewById(R.id.pickview2), endItems);
		menu.findViewById(R.id.btn_queding).performClick();
	}

	@Test
	public void openingHoursArePickedAndTheEndMustFollowTheStart() {
		ChangDiDataActivity a = venueData();
		pickHours(a, 1, -2); // from 09:00 and 18:00
		assertEquals("10:00", text(a, R.id.tv_begin_time));
		assertEquals("16:00", text(a, R.id.tv_end_time));
		// From the shown 10:00, seven items later gives 17:00 while the end stays 16:00, so the
		// save below is refused and the screen stays.
		pickHours(a, 7, 0);
		assertEquals("17:00", text(a, R.id.tv_begin_time));
		click(a, R.id.tv_Top_Event);
		assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The wheels start from the shown values: 17:00 minus one gives 16:00 and 16:00 plus four
		// gives 20:00, as the stored hours confirm.
		pickHours(a, -1, 4);
		click(a, R.id.tv_Top_Event);
		waitFor(a::isFinishing);
		assertEquals("16", room("kaiShiYinYeShiJian"));
		assertEquals("20", room("jieShuYinYeShiJian"));
	}

	@Test
	public void serverRefusesBadVenueData() throws Exception {
		// Direct calls reach the server's own checks: an end hour before the start, a blank name
		// and zero total lessons each give -2, and id 99999 gives -4; the last line shows the
		// refused calls left the stored hours alone.
		assertEquals("-2", call("xiuGaiKeTangJiBenXingXi", "kaiShiYinYeShiJian", "18", "jieShuYinYeShiJian", "9"));
		assertEquals("-2", call("xiuGaiKeTangJiBenXingXi", "changDiMing", " "));
		assertEquals("-2", call("keTangSheZhi", "zongKeShiShu", "0", "xueWeiShu", "10", "jiaGe", "50"));
		assertEquals("-4", call("huoQuChangDiZiLiao", "keTangId", "99999"));
		assertEquals("9", room("kaiShiYinYeShiJian"));
	}

	@Test
	public void venueAvatarIsUploadedFromTheGalleryAndShownBack() {
		ChangDiDataActivity a = venueData();
		// The stored URL is captured first so that a change proves a new upload rather than a
		// reload.
		String before = room("touXiangUrl");
		click(a, R.id.civ_user_img);
		choose(0); // 本地相册
		answerPicker(a);
		waitForToast("头像上传成功");
		String url = room("touXiangUrl");
		assertFalse(url.equals(before));
		// 0xFF and 0xD8 open every JPEG, so the upload is the picker's re-encoded picture and not
		// the PNG that answerPicker wrote.
		byte[] uploaded = server.storedFile(url);
		assertEquals(0xFF, uploaded[0] & 0xFF); // the picker's compressed JPEG
		assertEquals(0xD8, uploaded[1] & 0xFF);
		ImageView icon = (ImageView) a.findViewById(R.id.civ_user_img);
		// The drawable set right after the pick is kept; the wait ends only when a different one,
		// 48 pixels high like the 64×48 test picture, replaces it.
		Drawable picked = icon.getDrawable();
		waitFor(() -> icon.getDrawable() != picked && icon.getDrawable().getIntrinsicHeight() == 48); // loaded from url
	}

	@Test
	public void venueLocationIsSetOnTheMap() {
		ChangDiDataActivity a = venueData();
		click(a, R.id.changdi_address);
		// Tapping the address starts the map screen for a result, carrying the stored coordinates
		// as extras.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(39.9836, pick.getDoubleExtra("latitude", 0), 1e-9);
		// Robolectric does not launch started activities, so the map screen is opened by hand with
		// the same intent.
		BaiduMapSelectActivity map = open(BaiduMapSelectActivity.class, pick);
		assertEquals("116.316", text(map, R.id.et_longitude));
		// Saving with an empty address is refused and the map screen stays open.
		click(map, R.id.ll_Top_Event);
		assertEquals("请输入场地地址", ShadowToast.getTextOfLatestToast());
		type(map, R.id.et_latitude, "39.99");
		type(map, R.id.et_address, "北京市海淀区中关村南大街5号");
		click(map, R.id.ll_Top_Event);
		assertTrue(map.isFinishing());
		// returnResult hands the map screen's result to the venue screen under the original
		// request; the venue screen then saves the location, keeping the untouched longitude
		// 116.316.
		returnResult(a, pick, map);
		waitForToast("场地位置修改成功");
		assertEquals("北京市海淀区中关村南大街5号", room("changDiWeiZhi"));
		assertEquals("39.99", room("weiDu"));
		assertEquals("116.316", room("jingDu"));
	}

	@Test
	public void venueDataLeadsToTheAlbumAndTheClassroomSettings() {
		ChangDiDataActivity a = venueData();
		click(a, R.id.changdi_xiangce);
		// The album button passes the classroom id as the keTangId extra.
		assertEquals("10001", started(a, AddPhotoActivity.class).getStringExtra("keTangId"));
		click(a, R.id.ll_keShiSettings);
		started(a, ClassManagerActivity.class);
	}

	@Test
	public void classroomSettingsAreLoadedAndSaved() {
		ownClassroom();
		ClassManagerActivity a = open(ClassManagerActivity.class);
		waitFor(() -> text(a, R.id.ed_zongshishu).equals("4"));
		assertEquals("30", text(a, R.id.ed_keshixuewei));
		assertEquals("80", text(a, R.id.ed_jiagesetting));
		// The three fields are stored as jiaoShiShuLiang, xueWeiShuLiang and jiaGe; the price
		// keeps its decimal, read back as "95.5".
		type(a, R.id.ed_zongshishu, "5");
		type(a, R.id.ed_keshixuewei, "40");
		type(a, R.id.ed_jiagesetting, "95.5");
		click(a, R.id.tv_Top_Event);
		waitFor(a::isFinishing);
		assertEquals("课室设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", room("jiaoShiShuLiang"));
		assertEquals("40", room("xueWeiShuLiang"));
		assertEquals("95.5", room("jiaGe"));
	}

	@Test
	public void classroomSettingsRefuseNonNumbers() {
		ownClassroom();
		ClassManagerActivity a = open(ClassManagerActivity.class);
		waitFor(() -> text(a, R.id.ed_zongshishu).equals("4"));
		// A non-numeric seat count is refused at once, and nothing reaches the server, as the
		// unchanged xueWeiShuLiang shows.
		type(a, R.id.ed_keshixuewei, "三十");
		click(a, R.id.tv_Top_Event);
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("30", room("xueWeiShuLiang"));
		type(a, R.id.ed_keshixuewei, "30");
		type(a, R.id.ed_zongshishu, "0"); // refused by the server: the screen stays and says why
		click(a, R.id.tv_Top_Event);
		waitForToast("教室数量必须是大于0的整数");
		assertFalse(a.isFinishing());
	}

	/**
	 * The title reads stored photos over the limit of 60; waiting for the expected count marks the
	 * end of the album load.
	 */
	private AddPhotoActivity album(String count) {
		ownClassroom();
		AddPhotoActivity a = open(AddPhotoActivity.class, new Intent().putExtra("keTangId", "10001"));
		waitFor(() -> text(a, R.id.tv_Top_Event).equals(count));
		return a;
	}

	@Test
	public void albumPhotoIsAddedFromTheCameraAndDeletedByLongPress() {
		// Classroom 10001 begins with three photos, so one camera picture makes four.
		AddPhotoActivity a = album("3/60");
		click(a, R.id.iv_add_xiangce_img);
		choose(1); // 拍照
		answerPicker(a);
		waitForToast("添加场地图片成功");
		waitFor(() -> text(a, R.id.tv_Top_Event).equals("4/60"));
		HorizontalListView list = (HorizontalListView) a.findViewById(R.id.id_horizontalistview);
		assertEquals(4, list.getAdapter().getCount());
		// The long-press listener is called directly for the first item; confirming the dialog
		// deletes it, and the stored xiangCe JSON must then lack "TP1".
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除课堂图片成功");
		waitFor(() -> text(a, R.id.tv_Top_Event).equals("3/60"));
		assertFalse(VenueApi.classroom(server, "10001").get("xiangCe").toString().contains("\"TP1\""));
	}

	@Test
	public void albumStopsAtSixtyPhotos() throws Exception {
		// Fifty-seven direct uploads take the album from 3 to 60, each answered "1"; the next is
		// refused with "-3", so the server caps the album at 60.
		for (int i = 0; i < 57; i++)
			assertEquals("1", upload("10001"));
		assertEquals("-3", upload("10001"));
		AddPhotoActivity a = album("60/60");
		// The latest popup is captured to prove that tapping add at the limit opens no new picker
		// popup, only the toast.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(a, R.id.iv_add_xiangce_img);
		assertEquals("已达相册上限", ShadowToast.getTextOfLatestToast());
		assertTrue(before == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	private String upload(String keTangId) throws Exception {
		// Builds the multipart request with a three-byte file, runs the endpoint handler directly
		// and returns the JSON code field.
		Req r = new Req("POST", "/onehour_gateway/shangChuanKeTangXiangCeTuPian", "shangChuanKeTangXiangCeTuPian");
		r.put("keTangId", keTangId);
		r.putFile("tuPian", "p.jpg", new byte[] { 1, 2, 3 });
		return ((com.google.gson.JsonObject) server.endpoints().get(r.name).handle(r)).get("code").getAsString();
	}

	/** Calls an endpoint of the stand-in for classroom 10001 as another client would. */
	private String call(String name, String... params) throws Exception {
		// Params alternate name and value, so they must come in pairs; each is added after
		// keTangId.
		Req r = new Req("POST", "/onehour_gateway/" + name, name);
		r.put("keTangId", "10001");
		for (int i = 0; i < params.length; i += 2)
			r.put(params[i], params[i + 1]);
		return ((com.google.gson.JsonObject) server.endpoints().get(name).handle(r)).get("code").getAsString();
	}

	/**
	 * Looks the classroom up on each call, so values written by a save are read from server state;
	 * getAsString turns numbers into the strings the tests compare.
	 */
	private String room(String key) {
		return VenueApi.classroom(server, "10001").get(key).getAsString();
	}
}
