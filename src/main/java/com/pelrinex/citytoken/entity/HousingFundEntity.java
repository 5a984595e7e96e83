/*
 * Holds one housing-fund detail line: a type code and its display name, an amount, a balance and a
 * time. All are strings, so any arithmetic needs parsing first and must handle the empty default.
 */
package com.pelrinex.citytoken.entity;

/**
 * 公积金明细
 */
public class HousingFundEntity {
	private String type = "";
	private String typeName = "";
	private String amount = "";
	private String balance = "";
	private String time = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
