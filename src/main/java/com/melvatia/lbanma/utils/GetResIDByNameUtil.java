/*
 * Resolves a drawable's resource id from its name at run time, prefixing the app package;
 * Resources.getIdentifier returns 0 when no drawable matches.
 */
package com.melvatia.lbanma.utils;

import android.content.Context;
import android.content.res.Resources;

public class GetResIDByNameUtil {
	public static int getResId(Context context, String variableName) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		return res.getIdentifier(pkgName + ":drawable/"
				+ variableName, null, null);
	}
}
