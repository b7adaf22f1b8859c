/*
 * Serializable order record holding identity and status, amount and type, times, distances, a
 * pickup point with contact details and coordinates, plus a linked merchant, a comment and a list
 * of child ViceOrder entries. Serialization succeeds only when the referenced Merchant, Comment
 * and ViceOrder objects are themselves serializable. Accessors read and write fields directly, and
 * toString prints a subset of the fields for logging.
 */
package com.melvatia.lbanma.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单封装类
 */

public class Order implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized orders readable after class changes
	 * that keep this value.
	 */
	private static final long serialVersionUID = -7955264342797657094L;
	
	//主键ID
	private Long id;
	//订单状态
	private String status;
	/**
	 * Ride flag is stored as a string; this class gives it no fixed set of values.
	 */
	private String rideFlag;
	public String getRideFlag() {
		return rideFlag;
	}
	public void setRideFlag(String rideFlag) {
		this.rideFlag = rideFlag;
	}
	/**
	 * Returns the attached comment object as stored, or null when none was set.
	 */
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	//订单编号
	private String orderNum;
	//商家信息
	private Merchant merchant;
	
	//评估信息
	private Comment comment;
	//订单金额
	private Float amount;
	//订单类型
	private String orderType;
	//结束时间
	private String endTime;
	//用车时间
	private String useTime;
//	距离
	private Integer distance;
	
//	距离
	private Integer distanceTome;
	
//	起点title
	private String quTitle;
//	起点详细地址
	private String quAddress;
//	起点经度
	private Float quLng;
//	起点纬度
	private Float quLat;
//	起点联系人
	private String quConnect;
//	起点联系方式
	private String quPhone;
//	备注信息
	private String remarks;
	//子订单信息
	private List<ViceOrder> viceList = new ArrayList<ViceOrder>();
	
	/**
	 * Ride order id is held as a String, unlike the Long id field of this class.
	 */
	private String rideOrderId;
	
	public String getRideOrderId() {
		return rideOrderId;
	}
	public void setRideOrderId(String rideOrderId) {
		this.rideOrderId = rideOrderId;
	}
	/**
	 * Both distance fields are Integers with no unit fixed by this class, and either may be null.
	 */
	public Integer getDistanceTome() {
		return distanceTome;
	}
	public void setDistanceTome(Integer distanceTome) {
		this.distanceTome = distanceTome;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public Float getAmount() {
		return amount;
	}
	public void setAmount(Float amount) {
		this.amount = amount;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getUseTime() {
		return useTime;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	public Integer getDistance() {
		return distance;
	}
	public void setDistance(Integer distance) {
		this.distance = distance;
	}
	public String getQuTitle() {
		return quTitle;
	}
	public void setQuTitle(String quTitle) {
		this.quTitle = quTitle;
	}
	public String getQuAddress() {
		return quAddress;
	}
	public void setQuAddress(String quAddress) {
		this.quAddress = quAddress;
	}
	public Float getQuLng() {
		return quLng;
	}
	public void setQuLng(Float quLng) {
		this.quLng = quLng;
	}
	public Float getQuLat() {
		return quLat;
	}
	public void setQuLat(Float quLat) {
		this.quLat = quLat;
	}
	public String getQuConnect() {
		return quConnect;
	}
	public void setQuConnect(String quConnect) {
		this.quConnect = quConnect;
	}
	public String getQuPhone() {
		return quPhone;
	}
	public void setQuPhone(String quPhone) {
		this.quPhone = quPhone;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * Returns the live list rather than a copy, so callers that add to it change this order; it
	 * starts as an empty ArrayList and is null only if set that way.
	 */
	public List<ViceOrder> getViceList() {
		return viceList;
	}
	/**
	 * Stores the caller's list reference directly, so later changes to that list show up here.
	 */
	public void setViceList(List<ViceOrder> viceList) {
		this.viceList = viceList;
	}
	public Merchant getMerchant() {
		return merchant;
	}
	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * Leaves out rideFlag, rideOrderId, merchant, comment, endTime and distanceTome; the child
	 * orders appear through each ViceOrder's own toString.
	 */
	@Override
	public String toString() {
		return "Order [id=" + id + ", status=" + status + ", orderNum="
				+ orderNum + ", amount=" + amount + ", orderType=" + orderType
				+ ", useTime=" + useTime + ", distance=" + distance
				+ ", quTitle=" + quTitle + ", quAddress=" + quAddress
				+ ", quLng=" + quLng + ", quLat=" + quLat + ", quConnect="
				+ quConnect + ", quPhone=" + quPhone + ", remarks=" + remarks
				+ ", viceList=" + viceList + "]";
	}
}
