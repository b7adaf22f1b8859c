/*
 * Application singleton that holds the logged-in driver as static state and loads network images.
 * display shows a placeholder at once, downloads the bitmap on a new thread through loadBitmap,
 * and posts it back to the main thread. lastUrls remembers the latest url requested for each
 * ImageView, so an older download does not overwrite a reused view.
 */
package com.melvatia.lbanma;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.melvatia.lbanma.entity.Driver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 全局Application
 */
public class BaseApplication extends Application {

	public static BaseApplication mInstance;
	// 当前登录的司机
	private static Driver driver;
	private Handler handler;
	// 各控件最后请求的地址，列表复用时旧的结果不再覆盖（只在主线程读写）
	private Map<ImageView, String> lastUrls = new WeakHashMap<ImageView, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// mInstance is set here, so callers of display must run after the application has been
		// created.
		mInstance = this;
		handler = new Handler(Looper.getMainLooper());
	}

	public static Driver getDriver() {
		return driver;
	}

	public static void setDriver(Driver driver) {
		BaseApplication.driver = driver;
	}

	/**
	 * 显示网络图片：先显示默认图，后台加载成功后替换，失败保留默认图
	 */
	public void display(final String url, final ImageView imageView, int defaultRes) {
		imageView.setImageResource(defaultRes);
		lastUrls.put(imageView, url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a list row asks for A and then, after reuse, for B. When A
						// arrives, lastUrls holds B, so A is dropped.
						if (url.equals(lastUrls.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200, an exception or a failed decode yields null, and display
			// then keeps the default image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e("BaseApplication", "图片加载失败: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
