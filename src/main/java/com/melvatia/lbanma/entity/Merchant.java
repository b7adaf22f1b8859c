/*
 * Serializable merchant profile with id, brand, business, contact, phone, mall and storefront
 * image fields. Being Serializable, it can travel as an Intent extra or in a Bundle.
 */
package com.melvatia.lbanma.entity;

import java.io.Serializable;

/**
 * 商家信息
 */

public class Merchant implements Serializable {

	/**
	 * A fixed id keeps earlier serialized instances readable while the fields stay compatible.
	 * Changing it makes older data fail to deserialize.
	 */
	private static final long serialVersionUID = 4995069324739446332L;

	//主键ID
	private Long id;
	//品牌
	private String brand;
	//主营业务
	private String business;
	//联系人
	private String name;
	//电话
	private String phone;
	//所在商场
	private String mallName;
	//门头照片
	private String imgs;

	/**
	 * The id is a Long, not a long, so it is null until set.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMallName() {
		return mallName;
	}
	public void setMallName(String mallName) {
		this.mallName = mallName;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
}
