package com.talretix.onehourclassroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.talretix.onehourclassroom.AppTest;
import com.talretix.onehourclassroom.R;

import gateway.GatewayServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The main screen's tabs: home dashboard, messages and contacts, "me". */
public class MainTabsTest extends AppTest {

	@Test
	public void aboutUsShowsTheServersPage() {
		Activity_ShowAdvertis page = open(Activity_ShowAdvertis.class, new Intent()
				.putExtra("url", GatewayServer.BASE + "guanYuWoMenHtml").putExtra("title", "关于我们"));
		assertEquals("关于我们", text(page, R.id.tv_Top_Title));
		WebView web = page.findViewById(R.id.webView);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals(GatewayServer.BASE + "guanYuWoMenHtml", loaded.baseUrl);
		assertTrue(loaded.data, loaded.data.contains("<h3>关于壹家教</h3><p>壹家教——一款O2O找好老师的学习服务平台。"));
	}
}
