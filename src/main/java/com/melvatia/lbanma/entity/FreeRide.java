/*
 * Plain data holder for a ride offer linked to an order and a merchant. It carries a start point
 * and an end point, each as a title plus a Float longitude/latitude pair, along with cargo, space
 * and duration details, a status and two time fields. No field is checked or converted here; every
 * accessor reads or writes its field directly.
 */
package com.melvatia.lbanma.entity;

/**
 * 顺路信息
 */

public class FreeRide {
	//主键ID
 	private Long id;
	//订单id
	private Long orderId;
	
	/**
	 * Merchant identifier for this ride, a nullable Long like the other id fields.
	 */
	private Long merchantId;
	//空间规模
	private String spaceScale;
	//时长
	private String hour;
	//货物种类
	private String category;
	//开始领取标题
	private String startTitle;
	//起始点经度
	private Float startLngti;
	//起始点纬度
	private Float startLati;
	//结束领取标题
	private String endTitle;
	//结束点经度
	private Float endLngti;
	//结束点纬度
	private Float endLati;
	//状态
	private String status;
	//截止时间
	private String deadLine;
	//创建时间
	private String createDate;
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public Long getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}
	public String getSpaceScale() {
		return spaceScale;
	}
	public void setSpaceScale(String spaceScale) {
		this.spaceScale = spaceScale;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getStartTitle() {
		return startTitle;
	}
	public void setStartTitle(String startTitle) {
		this.startTitle = startTitle;
	}
	/**
	 * The coordinate getters return boxed Floats, so unboxing to float throws NullPointerException
	 * when the value was never set.
	 */
	public Float getStartLngti() {
		return startLngti;
	}
	public void setStartLngti(Float startLngti) {
		this.startLngti = startLngti;
	}
	public Float getStartLati() {
		return startLati;
	}
	public void setStartLati(Float startLati) {
		this.startLati = startLati;
	}
	public String getEndTitle() {
		return endTitle;
	}
	public void setEndTitle(String endTitle) {
		this.endTitle = endTitle;
	}
	public Float getEndLngti() {
		return endLngti;
	}
	public void setEndLngti(Float endLngti) {
		this.endLngti = endLngti;
	}
	public Float getEndLati() {
		return endLati;
	}
	public void setEndLati(Float endLati) {
		this.endLati = endLati;
	}
	/**
	 * Status is free text; this class defines no allowed values.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Deadline and creation date stay raw strings; nothing here parses them or compares them with
	 * each other.
	 */
	public String getDeadLine() {
		return deadLine;
	}
	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getHour() {
		return hour;
	}
	public void setHour(String hour) {
		this.hour = hour;
	}
}
