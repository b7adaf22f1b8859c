/*
 * Notification bean in which type is an int code, while the related id, title, content and date
 * are strings.
 */
package com.melvatia.lbanma.entity;

/**
 * 通知消息
 */

public class Message {

	//主键ID
	private String id;
	//类型 1系统 2待接订单 3订单 4资金 5活动
	private int type;
	//关联对象ID
	private String objId;
	//标题
	private String title;
	//内容
	private String content;
	//创建时间
	private String createDate;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * As a primitive int, type reads 0 when unset, which is outside the listed codes 1 to 5.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
