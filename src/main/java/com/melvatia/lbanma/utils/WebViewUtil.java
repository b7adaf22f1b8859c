/*
 * Holds a Context given at construction and has no other behavior.
 */
package com.melvatia.lbanma.utils;

import android.content.Context;

/**
 * 网页工具类
 */
public class WebViewUtil {

	private Context context;

	public WebViewUtil(Context context) {
		this.context = context;
	}
}
