/*
 * Invite record read by ShareAdapter, which shows name, mobile and award and maps status to a
 * label.
 */
package com.melvatia.lbanma.entity;

/**
 * 邀请记录
 */

public class Share {

	//被邀请人
	private String name;
	//手机号
	private String mobile;
	//状态 1已奖励
	private String status;
	//奖励金额
	private String award;
	//邀请时间
	private String createDate;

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
	/**
	 * ShareAdapter treats only "1" as rewarded; any other value, including null, shows as not
	 * rewarded.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAward() {
		return award;
	}
	public void setAward(String award) {
		this.award = award;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
