/*
 * A guide article with id, title, description, image and link addresses, a comment flag and a
 * time. All are strings defaulting to "". Its fields match the first seven of NewsEntity; it lacks
 * only status and isFind.
 */
package com.pelrinex.citytoken.entity;

/**
 * 办事攻略
 */
public class StrategyEntity {
	private String id = "";
	private String title = "";
	private String desc = "";
	private String imageUrl = "";
	private String linkUrl = "";
	private String isComment = "";
	private String time = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
