/*
 * Mixed helpers for reflective JSON-to-bean filling, input format checks, unique ids, dp
 * conversion and an update check. fromJsonToJava calls convert for each matching field, and
 * convert recurses back into fromJsonToJava for nested entity objects. update posts a version
 * request and compares the reply with the installed versionName through compareVersion. It offers
 * a download dialog only when the server version is newer.
 */
package com.melvatia.lbanma.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.melvatia.lbanma.config.DConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公用工具类
 */
public class CommonUtil {

	/**
	 * Eleven digits, with 1 first and 3 to 9 second; a leading + or any space fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * "4.2" and "42" match, while "-1", ".5" and "4." do not.
	 */
	private static final Pattern NUMERIC2 = Pattern.compile("^\\d+(\\.\\d+)?$");
	private static final Pattern AGE = Pattern.compile("^\\d{1,3}$");

	/**
	 * JSON转实体：与JSON键同名的字段（含父类）按字段类型赋值；
	 * 键不存在、值为null或无法转换时保留字段原值；列表（如Order.viceList）由调用方自行填充
	 */
	public static Object fromJsonToJava(JSONObject json, Class<?> clazz) {
		try {
			// Needs an accessible no-arg constructor. This failure, like any other exception here,
			// is rethrown wrapped in a RuntimeException that names the class.
			Object obj = clazz.newInstance();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
						continue;
					}
					String name = field.getName();
					// isNull is true for a missing key as well as for JSON null, so json.get below
					// never meets an absent name. A null json leaves every field at its initial
					// value.
					if (json == null || json.isNull(name)) {
						continue;
					}
					field.setAccessible(true);
					Object value = convert(json.get(name), field.getType());
					if (value != null) {
						field.set(obj, value);
					}
				}
			}
			return obj;
		} catch (Exception e) {
			throw new RuntimeException("JSON转换失败: " + clazz.getName(), e);
		}
	}

	/**
	 * 按字段类型转换，无法转换返回null
	 */
	private static Object convert(Object value, Class<?> type) {
		try {
			String str = String.valueOf(value);
			if (type == String.class) {
				// Any scalar becomes its text, so number 5 gives "5" and true gives "true";
				// objects and arrays give null.
				return (value instanceof JSONObject || value instanceof JSONArray) ? null : str;
			}
			if (type == Integer.class || type == int.class) {
				// Numbers are truncated, so 4.7 gives 4. A string such as "12" is parsed, but
				// "4.2" throws and ends as null.
				return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(str.trim());
			}
			if (type == Long.class || type == long.class) {
				return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(str.trim());
			}
			if (type == Float.class || type == float.class) {
				return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(str.trim());
			}
			// Recursion happens only for a JSONObject value and a class in the entity package.
			// Booleans and other unhandled types fall through to null, so a boolean field is never
			// filled.
			if (value instanceof JSONObject && isEntity(type)) {
				return fromJsonToJava((JSONObject) value, type);
			}
		} catch (NumberFormatException e) {
			// 无法转换，保留原值
		}
		return null;
	}

	private static boolean isEntity(Class<?> type) {
		return type.getName().startsWith("com.melvatia.lbanma.entity.");
	}

	/**
	 * 是否11位大陆手机号
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 是否0-100的整数
	 */
	public static boolean isAge(String age) {
		// The pattern caps input at three digits before parsing, so parseInt cannot overflow.
		// "100" passes, "101" fails, and "007" passes as 7.
		return age != null && AGE.matcher(age).matches() && Integer.parseInt(age) <= 100;
	}

	/**
	 * 是否数字，如4.2
	 */
	public static boolean isNumeric2(String str) {
		return str != null && NUMERIC2.matcher(str).matches();
	}

	/**
	 * 唯一标识（用于图片名）
	 */
	public static String getUniqueId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * dp转px
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5,
		// which truncates to 28.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 检查新版本：服务器版本比当前versionName新时，提示下载
	 */
	public static void update(final Context context) {
		AbRequestParams params = DConfig.getAbRequestParams("common.version");
		AbHttpUtil.getInstance(context).post(DConfig.getUrl(), params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);
					JSONObject result = jsonObj.optJSONObject("result");
					// Only a reply with code 100 and a result object is used; anything else ends
					// silently, with no prompt.
					if (jsonObj.optInt("code") != 100 || result == null) {
						return;
					}
					String version = result.optString("version");
					final String url = result.optString("url");
					String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					// A blank url suppresses the prompt even when the server version is newer.
					if (compareVersion(version, current) > 0 && StringUtils.isNotBlank(url)) {
						final DialogUtil dialogUtil = new DialogUtil(context);
						dialogUtil.comfirmDialog("发现新版本" + version + "，是否下载更新？", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								dialogUtil.cancel();
							}
						});
					}
				} catch (Exception e) {
					Log.e("CommonUtil", "版本检查失败", e);
				}
			}
		});
	}

	/**
	 * 比较版本号，如1.10 > 1.9；非数字段按0处理
	 */
	private static int compareVersion(String v1, String v2) {
		// Example: "1.10" against "1.9" splits into [1,10] and [1,9]; index 0 is equal and 10 > 9
		// at index 1, so the result is 1. Missing segments count as 0, so "1.2" equals "1.2.0". A
		// null version becomes "", which parses to 0.
		String[] a = (v1 == null ? "" : v1).split("\\.");
		String[] b = (v2 == null ? "" : v2).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
