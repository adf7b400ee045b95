package com.talretix.onehourclassroom.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.ClassManagerActivity;

import gateway.VenueApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** [G] The venue screens of the own classroom against the gateway stand-in. */
public class VenueTest extends VenueBase {

	@Test
	public void classroomSettingsAreLoadedAndSaved() {
		ownClassroom();
		ClassManagerActivity a = open(ClassManagerActivity.class);
		waitFor(() -> text(a, R.id.ed_zongshishu).equals("4"));
		assertEquals("30", text(a, R.id.ed_keshixuewei));
		assertEquals("80", text(a, R.id.ed_jiagesetting));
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
		type(a, R.id.ed_keshixuewei, "三十");
		click(a, R.id.tv_Top_Event);
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("30", room("xueWeiShuLiang"));
	}

	private String room(String key) {
		return VenueApi.classroom(server, "10001").get(key).getAsString();
	}
}
