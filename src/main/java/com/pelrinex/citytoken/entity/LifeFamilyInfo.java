/*
 * Holds one household or payee used for utility payments: id, name and address. Each is a string
 * defaulting to empty.
 */
package com.pelrinex.citytoken.entity;

/**
 * 生活缴费家庭/缴费单位
 */
public class LifeFamilyInfo {
	private String id = "";
	private String name = "";
	private String address = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
