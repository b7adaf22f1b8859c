/*
 * One ranking row: a Long driver id, a name, and an order count kept as a string that Top10Adapter
 * shows with a 单 suffix.
 */
package com.melvatia.lbanma.entity;

/**
 * 司机排行
 */

public class DriverTop10 {

	//司机ID
	private Long id;
	//姓名
	private String name;
	//总单数
	private String orderCount;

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
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
}
