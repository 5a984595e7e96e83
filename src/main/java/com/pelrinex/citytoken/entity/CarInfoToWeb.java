/*
 * Holds the vehicle record handed to the H5 page. It has only setters because Gson reads the
 * fields directly, so field names are the JSON keys and unset fields are written as empty strings.
 */
package com.pelrinex.citytoken.entity;

/**
 * 返回给 H5 页面的车辆信息（Gson 按字段名输出）
 */
public class CarInfoToWeb {
	private String id = "";
	private String carNum = "";
	private String frameNum = "";
	private String nickname = "";
	private String plateType = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public void setFrameNum(String frameNum) {
		this.frameNum = frameNum;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPlateType(String plateType) {
		this.plateType = plateType;
	}
}
