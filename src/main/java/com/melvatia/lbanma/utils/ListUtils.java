/*
 * Holds a null-safe emptiness check for lists; the private constructor stops instances from being
 * created.
 */
package com.melvatia.lbanma.utils;

import java.util.List;

/**
 * List 工具类
 */
public class ListUtils {

	private ListUtils() {
	}

	/**
	 * 非空
	 */
	public static boolean isNotEmpty(List list) {
		return list != null && list.size() > 0;
	}

}
