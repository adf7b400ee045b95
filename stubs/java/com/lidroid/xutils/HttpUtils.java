// Stand-in for xUtils 2's HttpUtils: send(POST, url, params, callback) hands the request to a
// loopj AsyncHttpClient (following the http.proxyHost/http.proxyPort system properties, as MyApp's
// client does) and gives the answer text to the callback.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

public class HttpUtils {
	private final AsyncHttpClient client = new AsyncHttpClient();

	public HttpUtils() {
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			client.setProxy(host, Integer.getInteger("http.proxyPort", 80));
		}
	}

	/**
	 * Returns nothing and ignores the method argument, sending every request as a POST; xUtils
	 * itself returns a handler for the request and sends with the method it is given.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		com.loopj.android.http.RequestParams body = new com.loopj.android.http.RequestParams();
		if (params != null) {
			for (java.util.Map.Entry<String, String> e : params.getBodyParameters().entrySet()) {
				body.put(e.getKey(), e.getValue());
			}
		}
		// Only the form fields from getBodyParameters go into the body, and the answer always
		// reaches the callback as UTF-8 text cast to T.
		client.post(url, body, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (callBack != null) {
					callBack.onSuccess(new ResponseInfo<T>(statusCode, (T) text(responseBody)));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (callBack != null) {
					String msg = error != null && error.getMessage() != null ? error.getMessage() : text(responseBody);
					callBack.onFailure(new HttpException(statusCode, msg, error), msg);
				}
			}
		});
	}

	private static String text(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
