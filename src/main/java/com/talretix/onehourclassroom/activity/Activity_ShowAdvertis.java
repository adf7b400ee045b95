package com.talretix.onehourclassroom.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talretix.onehourclassroom.MyApp;
import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.utils.ToolLinlUtils;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

/**
 * A web page of the app (about us...): the extra "url" shown in a WebView under the extra "title".
 * The page is fetched with the app's HTTP client, so it comes the way of every request of the app
 * (its proxy setting included).
 */
public class Activity_ShowAdvertis extends BaseActivity {
	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_advertis);
		setTitleText(getIntent().getStringExtra("title"));
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.webView);
		showProgressDialog();
		MyApp.getInstance().asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				dismissProgressDialog();
				webView.loadDataWithBaseURL(url, new String(response, StandardCharsets.UTF_8), "text/html", "UTF-8", url);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				dismissProgressDialog();
				ToolLinlUtils.showToast(base, "页面加载失败");
			}
		});
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
	}
}
