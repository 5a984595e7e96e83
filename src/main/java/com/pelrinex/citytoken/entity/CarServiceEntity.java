/*
 * Holds one car-service outlet: id, name, image address and street address. All are strings that
 * default to empty, so getters return null only if a setter was given null.
 */
package com.pelrinex.citytoken.entity;

/**
 * 车务服务网点
 */
public class CarServiceEntity {
	private String id = "";
	private String name = "";
	private String imageUrl = "";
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
