/*
 * Flat bean for the logged-in driver, holding account, verification and vehicle fields. Every
 * field is a String except serverFee, a float that fromJsonToJava can fill from a JSON number or a
 * numeric string. The vehicle fields have names that differ from Vehicle's, so name-based filling
 * from vehicle JSON never sets them; they must be copied with the setters.
 */
package com.melvatia.lbanma.entity;

/**
 * 司机信息（登录返回的user，也是本地数据库表）
 */

public class Driver {

	//主键ID
	private String id;
	//用户ID
	private String userId;
	//姓名
	private String name;
	//手机号
	private String mobile;
	//头像
	private String img;
	//余额
	private String balance;
	//平均评分
	private String avgScore;
	//认证状态 1未认证 2待审核 3已认证
	private String status;
	//常用城市，逗号分隔
	private String citys;
	//平台服务费比例
	private float serverFee;
	//最低提现金额
	private String minWithdrawal;
	//最近提现时间
	private String withdrawalDate;
	//驾驶证照片
	private String driverImg;
	//车长（登录时从车辆信息复制）
	private String vehicleLonge;
	//车牌号
	private String vehicleNum;
	//随车电话
	private String vehiclephone;
	//车型
	private String vehicletype;
	//载重
	private String vehicleWeight;
	//车头照片
	private String vehicleImg;
	//行驶证照片
	private String vehicleLicence;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getAvgScore() {
		return avgScore;
	}
	public void setAvgScore(String avgScore) {
		this.avgScore = avgScore;
	}
	/**
	 * Status codes are strings: "3".equals(getStatus()) tests verified, and a null status matches
	 * none of the codes.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * The value is comma-separated, so callers split on "," to get individual cities; it is null
	 * when never set.
	 */
	public String getCitys() {
		return citys;
	}
	public void setCitys(String citys) {
		this.citys = citys;
	}
	/**
	 * Reads 0 when never set, because a float field defaults to zero.
	 */
	public float getServerFee() {
		return serverFee;
	}
	public void setServerFee(float serverFee) {
		this.serverFee = serverFee;
	}
	/**
	 * Held as text, so comparing it with a withdrawal amount needs numeric parsing.
	 */
	public String getMinWithdrawal() {
		return minWithdrawal;
	}
	public void setMinWithdrawal(String minWithdrawal) {
		this.minWithdrawal = minWithdrawal;
	}
	public String getWithdrawalDate() {
		return withdrawalDate;
	}
	public void setWithdrawalDate(String withdrawalDate) {
		this.withdrawalDate = withdrawalDate;
	}
	public String getDriverImg() {
		return driverImg;
	}
	public void setDriverImg(String driverImg) {
		this.driverImg = driverImg;
	}
	/**
	 * Counterpart of Vehicle.getCarLong. Because the names differ, name-based JSON filling never
	 * maps one onto the other.
	 */
	public String getVehicleLonge() {
		return vehicleLonge;
	}
	public void setVehicleLonge(String vehicleLonge) {
		this.vehicleLonge = vehicleLonge;
	}
	public String getVehicleNum() {
		return vehicleNum;
	}
	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
	}
	public String getVehiclephone() {
		return vehiclephone;
	}
	public void setVehiclephone(String vehiclephone) {
		this.vehiclephone = vehiclephone;
	}
	public String getVehicletype() {
		return vehicletype;
	}
	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}
	public String getVehicleWeight() {
		return vehicleWeight;
	}
	public void setVehicleWeight(String vehicleWeight) {
		this.vehicleWeight = vehicleWeight;
	}
	public String getVehicleImg() {
		return vehicleImg;
	}
	public void setVehicleImg(String vehicleImg) {
		this.vehicleImg = vehicleImg;
	}
	public String getVehicleLicence() {
		return vehicleLicence;
	}
	public void setVehicleLicence(String vehicleLicence) {
		this.vehicleLicence = vehicleLicence;
	}
}
