/*
 * One banner entry with an image URL and its title, both plain strings.
 */
package com.melvatia.lbanma.entity;

/**
 * 首页轮播图
 */

public class Link {

	//图片地址
	private String image;
	//标题
	private String title;

	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
