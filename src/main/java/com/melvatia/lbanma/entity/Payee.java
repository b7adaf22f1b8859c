/*
 * Serializable saved payee with a name, bank name and account number, all strings.
 */
package com.melvatia.lbanma.entity;

import java.io.Serializable;

/**
 * 常用收款人
 */

public class Payee implements Serializable {

	/**
	 * A fixed id keeps earlier serialized payees readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 5014483191064143344L;

	//收款人
	private String payee;
	//开户行
	private String bankname;
	//卡号
	private String account;

	public String getPayee() {
		return payee;
	}
	public void setPayee(String payee) {
		this.payee = payee;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
}
