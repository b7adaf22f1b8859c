/*
 * Reformats date strings with SimpleDateFormat under Locale.CHINA. The pattern overload first
 * finds the source format by trying each DateStyle strictly against the whole string. It then
 * parses leniently with that style and formats the result with the target pattern. The other
 * overload uses the source style it is given. Both return null on null or unparsable input.
 */
package com.melvatia.lbanma.utils.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 日期字符串转为pattern格式，原格式自动识别；无法识别时返回null
	 */
	public static String StringToString(String date, String pattern) {
		DateStyle style = getDateStyle(date);
		if (style == null) {
			return null;
		}
		Date d = parse(date, style.getValue());
		return d == null ? null : new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}

	/**
	 * 日期字符串从fromStyle格式转为toStyle格式；解析失败返回null
	 */
	public static String StringToString(String date, DateStyle fromStyle, DateStyle toStyle) {
		if (date == null) {
			return null;
		}
		Date d = parse(date, fromStyle.getValue());
		return d == null ? null : new SimpleDateFormat(toStyle.getValue(), Locale.CHINA).format(d);
	}

	/**
	 * 识别整串符合的日期格式
	 */
	private static DateStyle getDateStyle(String date) {
		if (date == null) {
			return null;
		}
		for (DateStyle style : DateStyle.values()) {
			SimpleDateFormat sdf = new SimpleDateFormat(style.getValue(), Locale.CHINA);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(date, pos);
			// Requiring the parse to reach the end rejects prefix matches: a string with a time
			// also parses as date-only but stops before the time, so that style is passed over.
			if (d != null && pos.getIndex() == date.length()) {
				return style;
			}
		}
		return null;
	}

	private static Date parse(String date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.parse(date, new ParsePosition(0));
	}
}
