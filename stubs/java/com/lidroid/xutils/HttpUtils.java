package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the xUtils library's HttpUtils (com.lidroid.xutils), which is not served: only
 * download, a small working downloader. The file is fetched on its own thread; the callbacks run
 * on the main thread.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15000;

	/**
	 * Downloads url into target. autoResume and autoRename are accepted and not used: each
	 * download starts over and keeps the target name.
	 */
	public void download(final String url, final String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new HttpException(conn.getResponseCode() + " " + conn.getResponseMessage());
					}
					final long total = conn.getContentLength();
					final File file = new File(target);
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long current = 0;
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						current += len;
						// progress only when the size is known
						if (total > 0) {
							final long now = current;
							handler.post(new Runnable() {
								@Override
								public void run() {
									callBack.onLoading(total, now, false);
								}
							});
						}
					}
					os.close();
					is.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(file));
						}
					});
				} catch (final IOException e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
