package com.talretix.onehourclassroom.download;

import android.os.Handler;
import android.os.Looper;

import com.talretix.onehourclassroom.utils.SysooLin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a URL to a file on the thread that runs it. The percent goes to the listener as it
 * changes; the end goes to it on the main thread (the listener shows toasts), with the result
 * 1 done, 2 bad link (no such URL or file), 3 failed, 4 no space left.
 */
public class DownloadTask implements Runnable {
	private final DownLoadListener listener;
	private final String url;
	private final String savePath;

	public DownloadTask(DownLoadListener listener, String url, String savePath) {
		this.listener = listener;
		this.url = url;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		int result = download();
		final boolean ok = result == 1;
		final int code = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDone(ok, code);
			}
		});
	}

	private int download() {
		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
		} catch (MalformedURLException | ClassCastException e) {
			return 2;
		} catch (IOException e) {
			return 3;
		}
		File file = new File(savePath);
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND || status == HttpURLConnection.HTTP_GONE) {
				return 2;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				return 3;
			}
			long total = conn.getContentLength();
			if (total > 0 && file.getParentFile().getUsableSpace() < total) {
				return 4;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					int now = total > 0 ? (int) (done * 100 / total) : 0;
					if (now != percent) {
						percent = now;
						listener.onPercentUpdate(percent);
					}
				}
				if (total > 0 && done < total) {
					return 3;
				}
			} finally {
				out.close();
				in.close();
			}
			return 1;
		} catch (IOException e) {
			SysooLin.i("download " + url + ": " + e);
			return file.getParentFile().getUsableSpace() == 0 ? 4 : 3;
		} finally {
			conn.disconnect();
		}
	}
}
