/*
 * Drives the manager's profile, avatar, album viewer, photo grid and sample-picture screens under
 * Robolectric, then checks both the views and the gateway server's stored user record. profile()
 * logs in and waits until the asynchronous load has filled the name field, so each profile test
 * starts from loaded data. manager() reads user 10001 from server state, so assertions see what a
 * save really wrote. Failure paths use server.add to replace an endpoint with one that throws
 * IOException, and the avatar test puts the saved endpoint back for its second pass.
 */
package com.talretix.onehourclassroom.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.MyAlbumActivity;
import com.talretix.onehourclassroom.activity.MyDataActivity;
import com.talretix.onehourclassroom.activity.MyPhotosActivity;
import com.talretix.onehourclassroom.anhourclasss.IDcardImageActivity;
import com.talretix.onehourclassroom.anhourclasss.ZhiZhaoImageActivity;
import com.talretix.onehourclassroom.view.HackyViewPager;

import gateway.Endpoint;
import gateway.User;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** [G] The manager's profile, the album viewer, the photo grid and the sample pictures. */
public class ProfileTest extends VenueBase {

	/**
	 * The wait on the name field marks the end of the load, since the screen fills its views
	 * asynchronously after opening.
	 */
	private MyDataActivity profile() {
		login();
		MyDataActivity a = open(MyDataActivity.class);
		waitFor(() -> text(a, R.id.ed_user_name).equals("王明"));
		return a;
	}

	/**
	 * Reads the stored record rather than the screen, so checks see what the save call actually
	 * persisted.
	 */
	private User manager() {
		return server.state.userById("10001");
	}

	@Test
	public void managerProfileIsLoadedAndSaved() {
		MyDataActivity a = profile();
		assertEquals("男", text(a, R.id.tv_showSex));
		assertEquals("1985-06-18", text(a, R.id.tv_birthDay));
		assertEquals("王芳", text(a, R.id.ed_jinjiperson_name));
		assertEquals("13900139000", text(a, R.id.ed_jinjiperson_phone));
		// The sex popup picks by index; index 1 shows the other value, and after saving the server
		// holds xingBie "0" for it.
		click(a, R.id.ll_sex);
		choose(1);
		assertEquals("女", text(a, R.id.tv_showSex));
		click(a, R.id.ll_birthDay);
		// updateDate takes a zero-based month, so (1986, 0, 5) shows as 1986-01-05; idleFor(0)
		// runs the posted callback before the field is read.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1986, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertEquals("1986-01-05", text(a, R.id.tv_birthDay));
		type(a, R.id.ed_user_name, "王明明");
		// The screen finishes only after the server answers, so the wait must come before the
		// toast and record checks.
		click(a, R.id.tv_Top_Event);
		waitFor(a::isFinishing);
		assertEquals("个人资料保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王明明", manager().get("zhenShiXingMin"));
		assertEquals("0", manager().get("xingBie"));
		assertEquals("1986-01-05", manager().get("chuShengRiQi"));
		assertEquals("王明明", MyApp.getInstance().getLoginUser().getZhenShiXingMin());
		// A throwing load endpoint makes a fresh screen's fetch fail; its progress dialog field pd
		// must still return to null.
		server.add("huoQuKeTangGuanLiYuanZiLiao", r -> { throw new IOException("gateway down"); });
		MyDataActivity failed = open(MyDataActivity.class);
		waitFor(() -> failed.pd == null); // the screen is not left blocked
	}

	@Test
	public void managerProfileChecksItsFields() {
		MyDataActivity a = profile();
		// An empty emergency contact name is refused at once, so the toast is read without
		// waiting.
		type(a, R.id.ed_jinjiperson_name, "");
		click(a, R.id.tv_Top_Event);
		assertEquals("请输入紧急联系人姓名", ShadowToast.getTextOfLatestToast());
		type(a, R.id.ed_jinjiperson_name, "王芳");
		// A five-digit phone gets its refusal toast later, hence waitForToast; the screen stays
		// open and the stored phone keeps its loaded value.
		type(a, R.id.ed_jinjiperson_phone, "12345");
		click(a, R.id.tv_Top_Event);
		waitForToast("紧急联系人电话不正确");
		assertFalse(a.isFinishing());
		assertEquals("13900139000", manager().get("jinJiLianXiRenDianHua"));
	}

	@Test
	public void managerAvatarIsTakenWithTheCamera() {
		login();
		// Built through an ActivityController instead of open() so the same screen can later be
		// recreated, as on a device turn.
		ActivityController<MyDataActivity> screen = Robolectric.buildActivity(MyDataActivity.class).setup();
		MyDataActivity a = screen.get();
		waitFor(() -> text(a, R.id.ed_user_name).equals("王明"));
		String before = manager().get("touXiangUrl");
		// The working upload endpoint is kept so it can be restored after the failure pass.
		Endpoint upload = server.endpoints().get("shangChuanKeTangGuanLiYuanTouXiang");
		server.add("shangChuanKeTangGuanLiYuanTouXiang", r -> { throw new IOException("gateway down"); });
		// First pass: choice 1 starts the camera request, answerPicker writes the picture to
		// EXTRA_OUTPUT, and the throwing upload yields the network error toast.
		click(a, R.id.siv_userIcon);
		choose(1);
		answerPicker(a);
		waitForToast("网络异常");
		assertEquals(before, MyApp.getInstance().getLoginUser().getTouXiangUrl()); // kept: nothing was uploaded
		server.add("shangChuanKeTangGuanLiYuanTouXiang", upload);
		click(a, R.id.siv_userIcon);
		choose(1); // 拍照
		// The pending request is only peeked, not consumed, so it can be compared after
		// recreation.
		Object pick = shadowOf(a).peekNextStartedActivityForResult();
		MyDataActivity turned = screen.recreate().get(); // the device is turned while the camera is open
		assertSame(pick, shadowOf(turned).peekNextStartedActivityForResult()); // the pick under way is not started again
		// The result belongs to the request the old instance started but is delivered to the
		// recreated one.
		answerPicker(a, turned);
		waitForToast("头像上传成功");
		String url = manager().get("touXiangUrl");
		assertFalse(url.equals(before));
		// 0xD8 as second byte shows the stored file was JPEG-encoded, although answerPicker wrote
		// a PNG.
		assertEquals(0xD8, server.storedFile(url)[1] & 0xFF);
		assertTrue(MyApp.getInstance().getLoginUser().getTouXiangUrl().endsWith(".jpg"));
	}

	@Test
	public void albumViewerPhotoGridAndSamplePicturesShow() {
		// Two URLs with photoNum "1" should open the pager on the second page, index 1.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://203.0.113.10:8080/onehour_gateway/files/avatar10001.png",
				"http://203.0.113.10:8080/onehour_gateway/files/avatar10001.png"));
		MyAlbumActivity album = open(MyAlbumActivity.class, new Intent().putExtra("imageList", urls).putExtra("photoNum", "1"));
		HackyViewPager pager = (HackyViewPager) album.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		MyPhotosActivity photos = open(MyPhotosActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridView1);
		assertEquals(1, grid.getAdapter().getCount()); // the add cell
		// Tapping the add cell opens the picker popup; choice 0 is the gallery path, whose
		// returned Uri adds one photo, giving two cells.
		grid.performItemClick(null, 0, 0);
		choose(0);
		answerPicker(photos);
		assertEquals(2, grid.getAdapter().getCount());

		// Each sample picture screen closes when its image is tapped.
		IDcardImageActivity id = open(IDcardImageActivity.class);
		click(id, R.id.iv_id_image);
		assertTrue(id.isFinishing());
		ZhiZhaoImageActivity licence = open(ZhiZhaoImageActivity.class);
		click(licence, R.id.iv_zhizhao_image);
		assertTrue(licence.isFinishing());
	}
}
