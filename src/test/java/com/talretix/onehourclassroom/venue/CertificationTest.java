/*
 * Checks the classroom's certification screens against the certification record the server keeps
 * for 10001. states() sets up an owned classroom and opens the overview, waiting until its ID card
 * state is filled in. The submit tests follow the overview into the ID card or licence screen,
 * pick a photo through choose and answerPicker, submit, then read the server record and, after
 * returnResult, the overview again. Refusal tests open a submit screen directly and check that the
 * server state stays 0.
 */
package com.talretix.onehourclassroom.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.activity.CertificatedDataActivity;
import com.talretix.onehourclassroom.activity.IDCardCertificationActivity;
import com.talretix.onehourclassroom.activity.YingYeZhiZhaoCertificationActivity;
import com.talretix.onehourclassroom.anhourclasss.IDcardImageActivity;
import com.talretix.onehourclassroom.anhourclasss.ZhiZhaoImageActivity;

import gateway.CertificationApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** [H] Certification of the classroom: ID card or passport, business licence. */
public class CertificationTest extends VenueBase {
	private static final String ID_NUMBER = "11010519491231002X";

	private CertificatedDataActivity states() {
		ownClassroom();
		CertificatedDataActivity a = open(CertificatedDataActivity.class);
		waitFor(() -> !text(a, R.id.tv_idCardState).isEmpty());
		return a;
	}

	private JsonObject cert() {
		return CertificationApi.certification(server, "10001");
	}

	@Test
	public void eachStateIsShownInItsColourAndSaved() {
		// States 0 to 3 map to these texts and colours by index; the licence gets state 3 - s, so
		// each run pairs opposite states, e.g. s = 1 shows the ID card as 认证中 in orange and the
		// licence as 已认证 in green.
		String[] texts = { "未认证", "认证中", "已认证", "认证失败" };
		int[] colours = { R.color.red, R.color.bg_orange, R.color.bg_grean, R.color.red };
		for (int s = 0; s < 4; s++) {
			String state = String.valueOf(s);
			CertificationApi.setState(server, "10001", CertificationApi.ID_CARD, state);
			CertificationApi.setState(server, "10001", CertificationApi.LICENCE, String.valueOf(3 - s));
			CertificatedDataActivity a = states();
			// saved as the code does (both fetches of the screen before this one are answered too)
			waitFor(() -> state.equals(app().getSharedPreferences("CertificateStatus", Context.MODE_PRIVATE)
					.getString("IdCertificateStatus", null)));
			TextView id = (TextView) a.findViewById(R.id.tv_idCardState);
			TextView licence = (TextView) a.findViewById(R.id.tv_YingYeZhiZhao);
			assertEquals(texts[s], id.getText().toString());
			assertEquals(texts[3 - s], licence.getText().toString());
			assertEquals(a.getResources().getColor(colours[s]), id.getCurrentTextColor());
			assertEquals(a.getResources().getColor(colours[3 - s]), licence.getCurrentTextColor());
		}
	}

	@Test
	public void idCardSubmitIsKeptAndShowsUnderReview() {
		CertificatedDataActivity a = states();
		click(a, R.id.ll_idCard);
		Intent sent = started(a, IDCardCertificationActivity.class);
		// The overview passes the ID card state, 0 here, on to the submit screen.
		assertEquals("0", sent.getStringExtra("shenFenZhengRenZhengZhuangTai"));
		IDCardCertificationActivity id = open(IDCardCertificationActivity.class, sent);
		assertEquals("上传证件照", text(id, R.id.tv_shangchuanstate));
		click(id, R.id.iv_idcard_img);
		started(id, IDcardImageActivity.class);
		// The type chooser's item 1 is passport; item 0 sets it back to ID card, which the record
		// later holds as type 0.
		click(id, R.id.ll_idType);
		choose(1);
		assertEquals("护照", text(id, R.id.tv_idType));
		click(id, R.id.ll_idType);
		choose(0);
		// The photo button's choice 0 starts a picker, and answerPicker returns an image to it.
		click(id, R.id.civ_idIcon);
		choose(0);
		answerPicker(id);
		type(id, R.id.et_name, "王明");
		type(id, R.id.et_number, ID_NUMBER);
		click(id, R.id.btn_commit);
		waitFor(id::isFinishing);
		assertTrue(ShadowToast.showedToast("身份证认证成功"));
		JsonObject c = cert();
		assertEquals("1", c.get("shenFenZhengRenZhengZhuangTai").getAsString());
		assertEquals("0", c.get("shenFenZhengLeiXing").getAsString());
		assertEquals(ID_NUMBER, c.get("shenFenZhengHaoMa").getAsString());
		// The stored photo is read back from the server through the URL saved in the record.
		assertEquals(0xD8, server.storedFile(c.get("shenFenZhengUrl").getAsString())[1] & 0xFF);
		returnResult(a, sent, id);
		// Once the result is returned the overview shows 认证中; reopening the ID card screen shows
		// the kept name and hides the commit button while the review runs.
		waitFor(() -> text(a, R.id.tv_idCardState).equals("认证中"));
		click(a, R.id.ll_idCard);
		IDCardCertificationActivity again = follow(a, IDCardCertificationActivity.class);
		assertEquals("认证中", text(again, R.id.tv_shangchuanstate));
		assertEquals("王明", text(again, R.id.et_name));
		assertEquals(View.GONE, again.findViewById(R.id.btn_commit).getVisibility());
	}

	@Test
	public void idCardSubmitIsRefusedForABadNumberOrWithoutAPhoto() {
		ownClassroom();
		IDCardCertificationActivity id = open(IDCardCertificationActivity.class);
		type(id, R.id.et_name, "王明");
		// The number's format is checked on the screen first, then the photo; only a well-formed
		// number with a photo reaches the server, which refuses the wrong check digit.
		type(id, R.id.et_number, "12345");
		click(id, R.id.btn_commit);
		assertEquals("身份证证件号码格式不对！", ShadowToast.getTextOfLatestToast());
		type(id, R.id.et_number, ID_NUMBER);
		click(id, R.id.btn_commit);
		assertEquals("请上传图片！", ShadowToast.getTextOfLatestToast());
		click(id, R.id.civ_idIcon);
		choose(1);
		answerPicker(id);
		type(id, R.id.et_number, "110105194912310021"); // the form the screen checks, a wrong check digit
		click(id, R.id.btn_commit);
		waitForToast("证件号码不正确");
		// After the server's refusal the screen stays open and the record's state is still 0.
		assertFalse(id.isFinishing());
		assertEquals("0", cert().get("shenFenZhengRenZhengZhuangTai").getAsString());
	}

	@Test
	public void licenceSubmitIsKeptAndShowsUnderReview() {
		CertificatedDataActivity a = states();
		click(a, R.id.ll_YingYeZhiZhao);
		Intent sent = started(a, YingYeZhiZhaoCertificationActivity.class);
		app().getSharedPreferences("KETANGID", Context.MODE_PRIVATE).edit().remove("keTangId").commit(); // sent as the user's id
		YingYeZhiZhaoCertificationActivity y = open(YingYeZhiZhaoCertificationActivity.class, sent);
		// Tapping the sample image opens ZhiZhaoImageActivity; the photo itself comes through
		// choice 1 and answerPicker.
		click(y, R.id.iv_zhizhao);
		started(y, ZhiZhaoImageActivity.class);
		click(y, R.id.civ_zhizhao_icon);
		choose(1);
		answerPicker(y);
		type(y, R.id.ed_fadingdaibiaorenxingming, "王明");
		type(y, R.id.ed_zhucehao, "110108012345678");
		click(y, R.id.btn_commit);
		waitFor(y::isFinishing);
		assertTrue(ShadowToast.showedToast("营业执照认证成功"));
		JsonObject c = cert();
		assertEquals("1", c.get("yingYeZhiZhaoRenZhengZhuangTai").getAsString());
		assertEquals("王明", c.get("faRenDaiBiaoRenXingMing").getAsString());
		assertEquals("110108012345678", c.get("yingYeZhiZhaoHaoMa").getAsString());
		returnResult(a, sent, y);
		waitFor(() -> text(a, R.id.tv_YingYeZhiZhao).equals("认证中"));
	}

	@Test
	public void licenceSubmitIsRefusedWithoutTheRepresentativesName() {
		ownClassroom();
		YingYeZhiZhaoCertificationActivity y = open(YingYeZhiZhaoCertificationActivity.class,
				new Intent().putExtra("yingYeZhiZhaoRenZhengZhuangTai", "3").putExtra("yingYeZhiZhaoUrl", ""));
		assertEquals("认证失败，重新上传", text(y, R.id.tv_renzheng_state));
		assertEquals("重新提交审核", text(y, R.id.btn_commit));
		type(y, R.id.ed_zhucehao, "110108012345678");
		click(y, R.id.btn_commit);
		assertEquals("法定代表人姓名不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(y.isFinishing());
		assertEquals("0", cert().get("yingYeZhiZhaoRenZhengZhuangTai").getAsString());
	}
}
