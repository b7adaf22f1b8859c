/*
 * Null-safe string checks; a string of spaces is not empty, yet isNotBlank rejects it.
 */
package com.melvatia.lbanma.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 是否为null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否含有非空白字符
	 */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
