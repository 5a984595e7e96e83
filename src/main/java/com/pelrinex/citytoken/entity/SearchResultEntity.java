/*
 * One row of a search result list, either a heading or an entry: id, type, title text, phone
 * number, jump and custom addresses and a comment flag as strings, plus two booleans that start
 * false. Being Serializable, rows can be passed between components.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 搜索结果
 */
public class SearchResultEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String type = "";
	private String searchTitle = "";
	/**
	 * Marks the row as a heading. Its accessors are setIsTitle and isTitle, so a rename has to
	 * keep both in step.
	 */
	private boolean isTitle;
	private boolean showAll;
	private String phoneNumber = "";
	private String jumpUrl = "";
	private String customUrl = "";
	private String isComment = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSearchTitle() {
		return searchTitle;
	}

	public void setSearchTitle(String searchTitle) {
		this.searchTitle = searchTitle;
	}

	public void setIsTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public boolean isShowAll() {
		return showAll;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}

	public String getCustomUrl() {
		return customUrl;
	}

	public void setCustomUrl(String customUrl) {
		this.customUrl = customUrl;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public boolean isTitle() {
		return isTitle;
	}
}
