/*
 * Shared app-wide values: the session id set after login, push tags, and fixed constants for
 * support phone, photo folder, driver user type and plate province prefixes.
 */
package com.melvatia.lbanma.config;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量
 */
public class Macro {

	// 登录后的会话标识
	public static String sessionId;
	// 推送标签
	public static List<String> tags = new ArrayList<String>();
	static {
		// Runs once at class load, so tags starts with "driver"; the list stays mutable and
		// shared.
		tags.add("driver");
	}
	// 客服电话
	public static final String KEFU_PHONE = "4000000000";
	// 拍照图片保存目录
	public static final String PHOTO_FOLDER = Environment.getExternalStorageDirectory() + "/lbanma/";
	// 司机用户类型
	public static final String DRIVER_USER_TYPE = "2";
	// 车牌省份简称
	public static final String[] cityAbbr = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁",
			"新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };
}
