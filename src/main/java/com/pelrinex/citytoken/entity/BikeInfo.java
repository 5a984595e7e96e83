/*
 * Holds one public bike station as strings: address, longitude and latitude, bikes available, free
 * docks and a distance. The accessors keep a lowercase letter after get and set (getxPosition,
 * getaCount), so callers and any name-based mapping must use those exact spellings. It is
 * Serializable with a fixed version id.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 公共自行车站点
 */
public class BikeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address = "";
	private String xPosition = "";// 经度
	private String yPosition = "";// 纬度
	private String aCount = "";// 可借车数
	private String bCount = "";// 可停车位
	private String distance = "";

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getxPosition() {
		return xPosition;
	}

	public void setxPosition(String xPosition) {
		this.xPosition = xPosition;
	}

	public String getyPosition() {
		return yPosition;
	}

	public void setyPosition(String yPosition) {
		this.yPosition = yPosition;
	}

	public String getaCount() {
		return aCount;
	}

	public void setaCount(String aCount) {
		this.aCount = aCount;
	}

	public String getbCount() {
		return bCount;
	}

	public void setbCount(String bCount) {
		this.bCount = bCount;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
