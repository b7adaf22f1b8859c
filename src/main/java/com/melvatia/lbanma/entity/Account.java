/*
 * Plain bean for one account statement entry, filled from JSON by field name. Every value,
 * including type and amount, is kept as a String.
 */
package com.melvatia.lbanma.entity;

/**
 * 账单流水
 */

public class Account {

	//类型 3提现 4活动奖励 5订单收入 7邀请奖励
	private String type;
	//说明
	private String desc;
	//商家名称
	private String merchantName;
	//时间
	private String createDate;
	//取货点
	private String quTitle;
	//收货点
	private String poTitle;
	//金额
	private String amount;

	/**
	 * Type is a string code, so compare it with equals against "3", "4", "5" or "7", not as a
	 * number.
	 */
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getQuTitle() {
		return quTitle;
	}
	public void setQuTitle(String quTitle) {
		this.quTitle = quTitle;
	}
	public String getPoTitle() {
		return poTitle;
	}
	public void setPoTitle(String poTitle) {
		this.poTitle = poTitle;
	}
	/**
	 * Amount stays text, so any arithmetic needs parsing first.
	 */
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
