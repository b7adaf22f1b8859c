/*
 * Serializable order review holding its text and a score kept as a string, so a score such as "4"
 * must be parsed before numeric use.
 */
package com.melvatia.lbanma.entity;

import java.io.Serializable;

/**
 * 订单评价
 */

public class Comment implements Serializable {

	private static final long serialVersionUID = 6684531087406172109L;

	//评价内容
	private String comment;
	//评分 0-5
	private String score;

	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
}
