/*
 * Serializable dispatch record that links a status, a type and the Order it concerns.
 */
package com.melvatia.lbanma.entity;

import java.io.Serializable;

/**
 * 派单信息
 */

public class OrderSend implements Serializable {

	private static final long serialVersionUID = 3146885740659667046L;

	//主键ID
	private Long id;
	//状态 0待接受 1已接受 9已拒绝
	private String status;
	//类型
	private String type;
	//订单
	private Order order;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Status is a string code, "0", "1" or "9"; compare it with equals, and a null status matches
	 * none of them.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
}
