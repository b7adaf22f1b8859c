/*
 * Name and code pair for one area, both stored as strings without validation.
 */
package com.melvatia.lbanma.entity;

/**
 * 区域
 */

public class Area {

	//名称
	private String name;
	//编码
	private String code;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
