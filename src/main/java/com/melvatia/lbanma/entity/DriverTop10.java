package com.melvatia.lbanma.entity;

/**
 * 司机排行
 */

public class DriverTop10 {

	//司机ID
	private Long id;
	//姓名
	private String name;
	//头像
	private String img;
	//总单数
	private String orderCount;
	//本月单数
	private String monthCount;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	public String getMonthCount() {
		return monthCount;
	}
	public void setMonthCount(String monthCount) {
		this.monthCount = monthCount;
	}
}
