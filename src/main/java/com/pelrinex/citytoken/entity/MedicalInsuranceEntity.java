/*
 * Holds one record of insurance payment figures: amounts, cost, balance, pay type, status, base,
 * time and organization, all as plain strings with a getter and setter each. No field has an
 * initializer, so each getter returns null until its setter is called. Money values stay text, so
 * any arithmetic needs the caller to parse them first.
 */
package com.pelrinex.citytoken.entity;

public class MedicalInsuranceEntity{

	/**
	 * Figures are not parsed or checked here. A value such as "12.50" comes back exactly as
	 * stored, and an unset one comes back as null.
	 */
	private String amount;
	private String companyPayNumber;
	private String totalPayNumber;//总共缴纳金额
	private String cost;
	private String balanceNumber;
	private String payType;
	private String payStatus;
	private String payBaseNumber;
	private String time;

	public String getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * These two fields are declared after the first accessors but are ordinary fields like the
	 * rest. Where they are declared has no effect on behavior.
	 */
	private String orgName;
	private String userPayNumber;

	public String getUserPayNumber() {
		return userPayNumber;
	}

	public void setUserPayNumber(String userPayNumber) {
		this.userPayNumber = userPayNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCompanyPayNumber() {
		return companyPayNumber;
	}

	public void setCompanyPayNumber(String companyPayNumber) {
		this.companyPayNumber = companyPayNumber;
	}

	public String getTotalPayNumber() {
		return totalPayNumber;
	}

	public void setTotalPayNumber(String totalPayNumber) {
		this.totalPayNumber = totalPayNumber;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPayBaseNumber() {
		return payBaseNumber;
	}

	public void setPayBaseNumber(String payBaseNumber) {
		this.payBaseNumber = payBaseNumber;
	}

	public String getBalanceNumber() {
		return balanceNumber;
	}

	public void setBalanceNumber(String balanceNumber) {
		this.balanceNumber = balanceNumber;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}


}
