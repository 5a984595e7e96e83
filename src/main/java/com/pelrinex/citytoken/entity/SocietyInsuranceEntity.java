/*
 * One social-insurance payment line: type, balance, amount, time, payment base, and the personal
 * and unit shares, all as strings defaulting to "". Nothing here does arithmetic, so personalPay
 * and unitPay are never checked against amount or paymentBase.
 */
package com.pelrinex.citytoken.entity;

/**
 * 社保缴费明细
 */
public class SocietyInsuranceEntity {
	private String type = "";
	private String balance = "";
	private String amount = "";
	private String time = "";
	private String paymentBase = "";
	private String personalPay = "";
	private String unitPay = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPaymentBase() {
		return paymentBase;
	}

	public void setPaymentBase(String paymentBase) {
		this.paymentBase = paymentBase;
	}

	public String getPersonalPay() {
		return personalPay;
	}

	public void setPersonalPay(String personalPay) {
		this.personalPay = personalPay;
	}

	public String getUnitPay() {
		return unitPay;
	}

	public void setUnitPay(String unitPay) {
		this.unitPay = unitPay;
	}
}
