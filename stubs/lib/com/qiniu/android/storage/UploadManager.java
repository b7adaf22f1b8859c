// Stand-in for the Qiniu upload manager: POSTs the raw bytes to the stub server's upload address
// (system property lbanma.server + "/upload?key=..&token=..") on a background thread, then calls the
// handler on the main thread with the server's JSON (success) or null and an error ResponseInfo (failure).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UploadManager {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UploadManager");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void put(final byte[] data, final String key, final String token, final UpCompletionHandler handler,
			UploadOptions options) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				try {
					// Qiniu posts a multipart form with the token as a field to its own upload
					// hosts; here only the bytes go to lbanma.server, with key and token in the
					// query. A null key, which Qiniu lets its server name, throws here and ends as
					// a failure.
					String url = System.getProperty("lbanma.server", "http://127.0.0.1:8089") + "/upload?key="
							+ URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					int status = conn.getResponseCode();
					boolean ok = status >= 200 && status < 300;
					String body = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
					if (ok) {
						response = new JSONObject(body);
						info = new ResponseInfo(status, null);
					} else {
						String error = body;
						try {
							error = new JSONObject(body).optString("error", body);
						} catch (Exception e) {
							// 非 JSON 应答，直接用正文
						}
						info = new ResponseInfo(status, error);
					}
				} catch (Exception e) {
					response = null;
					// Qiniu reports network failures with negative status codes; here they are 0.
					info = new ResponseInfo(0, String.valueOf(e));
				}
				final ResponseInfo fInfo = info;
				final JSONObject fResponse = response;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, fInfo, fResponse);
					}
				});
			}
		});
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		if (in == null) {
			return "";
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
