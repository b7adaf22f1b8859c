/*
 * Serializable delivery point of an order, holding receiver, address, goods, time slot, delivery
 * status and media URLs. category starts as an empty list rather than null, and getCategoryString
 * joins it for display. fromJsonToJava never fills list fields, so category keeps its empty list
 * unless a caller sets it.
 */
package com.melvatia.lbanma.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 子订单（收货点）
 */

public class ViceOrder implements Serializable {

	private static final long serialVersionUID = 8137994999855840173L;

	//主键ID
	private Long id;
	//收货人
	private String reciveName;
	//收货人电话
	private String recivePhone;
	//收货点
	private String reciveTitle;
	//收货详细地址
	private String reciveAddress;
	//货物种类
	private List<String> category = new ArrayList<String>();
	//货物描述
	private String describe;
	//送达时段
	private String timeSlot;
	//状态 0未送达 1已送达
	private String status;
	//确认时间
	private String comfirmTime;
	//现场照片，逗号分隔
	private String imgs;
	//货物照片
	private String goodsImgs;
	//语音备注
	private String soundUrl;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getReciveName() {
		return reciveName;
	}
	public void setReciveName(String reciveName) {
		this.reciveName = reciveName;
	}
	public String getRecivePhone() {
		return recivePhone;
	}
	public void setRecivePhone(String recivePhone) {
		this.recivePhone = recivePhone;
	}
	public String getReciveTitle() {
		return reciveTitle;
	}
	public void setReciveTitle(String reciveTitle) {
		this.reciveTitle = reciveTitle;
	}
	public String getReciveAddress() {
		return reciveAddress;
	}
	public void setReciveAddress(String reciveAddress) {
		this.reciveAddress = reciveAddress;
	}
	public List<String> getCategory() {
		return category;
	}
	/**
	 * Stores the given list reference without copying, so later changes to that list show up here.
	 */
	public void setCategory(List<String> category) {
		this.category = category;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getTimeSlot() {
		return timeSlot;
	}
	public void setTimeSlot(String timeSlot) {
		this.timeSlot = timeSlot;
	}
	/**
	 * The codes "0" and "1" are strings; compare them with equals.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getComfirmTime() {
		return comfirmTime;
	}
	public void setComfirmTime(String comfirmTime) {
		this.comfirmTime = comfirmTime;
	}
	/**
	 * imgs is comma-separated, while ViceOrderAdapter uses goodsImgs as a single URL.
	 */
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getGoodsImgs() {
		return goodsImgs;
	}
	public void setGoodsImgs(String goodsImgs) {
		this.goodsImgs = goodsImgs;
	}
	public String getSoundUrl() {
		return soundUrl;
	}
	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}
	/**
	 * 货物种类，逗号连接
	 */
	public String getCategoryString() {
		// A comma goes before every element except the first: ["Food","Fruit"] gives "Food,Fruit",
		// a single element gives itself, and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (String c : category) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
