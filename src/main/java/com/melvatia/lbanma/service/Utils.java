/*
 * Reads a string meta-data value from the application entry of the app's manifest.
 */
package com.melvatia.lbanma.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 服务工具类
 */
public class Utils {

	/**
	 * 读取清单中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// Null comes back for null arguments, no meta-data, a failed package lookup or an
			// absent key. Bundle.getString also returns null for a value that is not a string.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return null;
			}
			return ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
