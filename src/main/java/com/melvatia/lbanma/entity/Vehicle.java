/*
 * Vehicle details bean with every field stored as a string. Its names differ from the matching
 * fields on Driver (carLong versus vehicleLonge, num versus vehicleNum, img versus vehicleImg), so
 * name-based JSON filling never carries values from one to the other.
 */
package com.melvatia.lbanma.entity;

/**
 * 车辆信息
 */

public class Vehicle {

	//车长
	private String carLong;
	//车牌号
	private String num;
	//随车电话
	private String phone;
	//车型
	private String type;
	//载重
	private String weight;
	//车头照片
	private String img;
	//行驶证照片
	private String drivingLicence;

	/**
	 * The length is kept as text, so numeric comparison needs parsing.
	 */
	public String getCarLong() {
		return carLong;
	}
	public void setCarLong(String carLong) {
		this.carLong = carLong;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getDrivingLicence() {
		return drivingLicence;
	}
	public void setDrivingLicence(String drivingLicence) {
		this.drivingLicence = drivingLicence;
	}
}
