/*
 * SimpleDateFormat patterns in dashed, slashed and Chinese-character forms, each at day, minute
 * and second precision. DateUtil tries them in this declaration order.
 */
package com.melvatia.lbanma.utils.date;

/**
 * 日期格式
 */
public enum DateStyle {

	YYYY_MM_DD("yyyy-MM-dd"),
	YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),

	YYYY_MM_DD_EN("yyyy/MM/dd"),
	YYYY_MM_DD_HH_MM_EN("yyyy/MM/dd HH:mm"),
	YYYY_MM_DD_HH_MM_SS_EN("yyyy/MM/dd HH:mm:ss"),

	YYYY_MM_DD_CN("yyyy年MM月dd日"),
	YYYY_MM_DD_HH_MM_CN("yyyy年MM月dd日 HH:mm"),
	YYYY_MM_DD_HH_MM_SS_CN("yyyy年MM月dd日 HH:mm:ss");

	private String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
