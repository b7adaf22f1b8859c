// Stand-in for the Baidu push service: keeps the binding (api key) and the tags; no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	private static String apiKey;
	private static int loginType;
	private static final List<String> tags = new ArrayList<String>();

	/** 绑定推送服务 */
	public static synchronized void startWork(Context context, int loginValue, String key) {
		loginType = loginValue;
		apiKey = key;
	}

	/** 设置标签 */
	public static synchronized void setTags(Context context, List<String> tagList) {
		if (tagList != null) {
			for (String t : tagList) {
				if (!tags.contains(t)) {
					tags.add(t);
				}
			}
		}
	}
}
