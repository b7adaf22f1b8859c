// Stand-in for the AndBase HTTP client: form-encoded (UTF-8) POSTs over HttpURLConnection on a background
// executor; the listener's onStart, onSuccess/onFailure and onFinish all run on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbHttpUtil {

	private static AbHttpUtil instance;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AbHttpUtil");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private AbHttpUtil() {
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	/** 无字段的 POST */
	public void post(String url, AbStringHttpResponseListener listener) {
		post(url, null, listener);
	}

	/** 表单 POST：后台线程发送，回调在主线程 */
	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					byte[] data = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					status = conn.getResponseCode();
					boolean ok = status >= 200 && status < 300;
					body = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
					if (!ok) {
						error = new IOException("服务器错误，状态码 " + status);
					}
				} catch (Exception e) {
					error = e.getMessage() == null ? new IOException("网络连接失败：" + e, e)
							: new IOException("网络连接失败：" + e.getMessage(), e);
				}
				final int fStatus = status;
				final String fBody = body;
				final Throwable fError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							listener.onSuccess(fStatus, fBody);
						} else {
							listener.onFailure(fStatus, fBody, fError);
						}
						listener.onFinish();
					}
				});
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
