/*
 * Shows a web page with JavaScript turned on, taking the url and title from intent extras;
 * back_btn finishes the screen.
 */
package com.melvatia.lbanma.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.melvatia.lbanma.BaseActivity;
import com.melvatia.lbanma.R;

/**
 * 网页：extras "url" 地址，"title" 标题
 */
public class WebViewActivity extends BaseActivity {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.webview)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		title.setText(getIntent().getStringExtra("title"));
		webview.getSettings().setJavaScriptEnabled(true);
		//页面内跳转仍在本页打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Handles clicks by view id; only back_btn has an effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
