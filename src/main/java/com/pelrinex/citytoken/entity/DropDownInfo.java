/*
 * Holds one drop-down menu entry: its label and an int image id, which stays 0 until set.
 */
package com.pelrinex.citytoken.entity;

/**
 * 下拉菜单项
 */
public class DropDownInfo {
	private String itemName = "";
	private int imageId;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
}
