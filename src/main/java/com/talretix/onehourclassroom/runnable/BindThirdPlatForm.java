/*
 * run sends the params through post and turns the code field of the reply into the message it
 * sends. post joins the params into a URL-encoded body, writes it over HttpURLConnection and
 * returns the whole reply text, or throws on any network failure.
 */
package com.talretix.onehourclassroom.runnable;

import android.os.Handler;

import com.talretix.onehourclassroom.utils.CommLinUtils;
import com.talretix.onehourclassroom.utils.SysooLin;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 绑定第三方账号(在子线程中运行): 把 yongHuId、yingSheId、diSanFangLeiXing 提交到 bangDingDiSanFang,
 * 结果发给 Handler: what 0 绑定成功, 1 已被其他用户绑定, 2 绑定失败。
 */
public class BindThirdPlatForm implements Runnable {
	private static final int BIND_OK = 0;
	private static final int BIND_REPEAT = 1;
	private static final int BIND_FAIL = 2;

	private Handler handler;
	private Map<String, String> params;

	public BindThirdPlatForm(Handler handler, Map<String, String> params) {
		this.handler = handler;
		this.params = params;
	}

	@Override
	public void run() {
		// Starts as failure, so an exception or a code other than "1" or "-5" still leads to a
		// message; the handler gets exactly one message per run.
		int what = BIND_FAIL;
		try {
			// optString gives "" when the reply has no code field, which falls through to failure;
			// a reply that is not JSON throws and is caught below.
			String code = new JSONObject(post(CommLinUtils.URL_BANGDINGDISANFANG)).optString("code");
			if ("1".equals(code)) {
				what = BIND_OK;
			} else if ("-5".equals(code)) {
				what = BIND_REPEAT;
			}
		} catch (Exception e) {
			SysooLin.i("绑定第三方失败 error msg ：" + e.getMessage());
		}
		handler.sendEmptyMessage(what);
	}

	// 表单方式提交, 返回服务器的应答
	private String post(String url) throws Exception {
		StringBuilder body = new StringBuilder();
		// The map's iteration order decides the field order; a null value is sent as an empty
		// field, while a null key would make URLEncoder throw.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(25 * 1000);
			conn.setReadTimeout(25 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; a read of 0 bytes
			// would end it as well.
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			SysooLin.i(bytes.toString("UTF-8"));
			return bytes.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws, so the connection is closed before the
			// exception reaches run.
			conn.disconnect();
		}
	}
}
