/*
 * Withdrawal record whose accessor names differ from the fields behind them: date maps to
 * createDate, bankNum to bankcard, bank to bankname, receiver to payee and money to amount.
 */
package com.melvatia.lbanma.entity;

/**
 * 提现记录
 */

public class Tx {
	
	private String createDate;
	//卡号
	private String bankcard;
	//开户行
	private String bankname;
	//收款人
	private String payee;
	//金额
	private String amount;
	//状态
	private String status;
	public void setDate(String date){
		this.createDate = date;
	}
	public String getDate(){
		return this.createDate;
	}
	public void setBankNum(String bankNum){
		this.bankcard = bankNum;
	}
	public String getBankNum(){
		return this.bankcard;
	}
	public void setBank(String bank){
		this.bankname = bank;
	}
	public String getBank(){
		return this.bankname;
	}
	public void setReciver(String receiver){
		this.payee = receiver;
	}
	public String getReceiver(){
		return this.payee;
	}
	/**
	 * The amount is kept as a string, so no numeric check or rounding happens here.
	 */
	public void setMoney(String money){
		this.amount = money;
	}
	public String getMoney(){
		return this.amount;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return this.status;
	}
	
}
