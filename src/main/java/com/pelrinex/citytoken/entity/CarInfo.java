/*
 * Maps one stored car of the user to the CITYTOKEN_CarInof table through the framework's @Entity
 * and @Column annotations. The key is a Long marked auto, while every other column, including the
 * violation count, points and fine total, is kept as a String. There is no logic beyond getters
 * and setters, so parsing and validation fall to the callers.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 用户车信息
 */
@Entity(table="CITYTOKEN_CarInof")
public class CarInfo {

	/**
	 * Boxed Long marked as an auto key, so it is null on a newly built object until set.
	 */
	@Column(pk=true,auto=true)
	private Long id;
	/**
	 * 车牌号
	 */
	@Column
	private String carNumber;
	/**
	 * 车架号
	 */
	@Column
	private String carFrameNumber;
	/**
	 * 车辆昵称
	 */
	@Column
	private String carNick;
	/**
	 * 修改时间
	 */
	@Column
	private String xgsj;
	/**
	 * 车型
	 */
	@Column
	private String carType;
	/**
	 * 车型type_id
	 */
	@Column
	private String carId;
	/**
	 * 车型编码
	 */
	@Column
	private String carTypeCode;
	/**
	 * 车标LOGO地址
	 */
	@Column
	private String carLogoUrl;
	/**
	 * 品牌
	 */
	@Column
	private String brand;
	/**
	 * 初始化注册时间
	 */
	@Column
	private String initialRegistTime;
	/**
	 * 未处理数量
	 */
	@Column
	private String untreated;
	/**
	 * 扣分
	 */
	@Column
	private String score;
	/**
	 * 罚款
	 */
	@Column
	private String penalSum;
	
	/**
	 * Returns null for an object whose id has not been assigned, so unboxing it to long without a
	 * check throws.
	 */
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getCarFrameNumber() {
		return carFrameNumber;
	}
	public void setCarFrameNumber(String carFrameNumber) {
		this.carFrameNumber = carFrameNumber;
	}
	public String getCarNick() {
		return carNick;
	}
	public void setCarNick(String carNick) {
		this.carNick = carNick;
	}
	public String getXgsj() {
		return xgsj;
	}
	public void setXgsj(String xgsj) {
		this.xgsj = xgsj;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getCarTypeCode() {
		return carTypeCode;
	}
	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}
	public String getCarLogoUrl() {
		return carLogoUrl;
	}
	public void setCarLogoUrl(String carLogoUrl) {
		this.carLogoUrl = carLogoUrl;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getInitialRegistTime() {
		return initialRegistTime;
	}
	public void setInitialRegistTime(String initialRegistTime) {
		this.initialRegistTime = initialRegistTime;
	}
	/**
	 * The untreated count is text; parse it before doing arithmetic, and expect "" or null to fail
	 * parsing.
	 */
	public String getUntreated() {
		return untreated;
	}
	public void setUntreated(String untreated) {
		this.untreated = untreated;
	}
	/**
	 * Points and the fine total below are strings too, so adding two cars' values with + joins the
	 * texts instead of summing them.
	 */
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getPenalSum() {
		return penalSum;
	}
	public void setPenalSum(String penalSum) {
		this.penalSum = penalSum;
	}


}
