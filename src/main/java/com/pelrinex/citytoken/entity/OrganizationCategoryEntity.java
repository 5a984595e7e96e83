/*
 * A category as an id and a display name, both strings defaulting to "" so neither getter returns
 * null unless null is set.
 */
package com.pelrinex.citytoken.entity;

/**
 * 机构分类
 */
public class OrganizationCategoryEntity {
	private String categoryId = "";
	private String categoryName = "";

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
