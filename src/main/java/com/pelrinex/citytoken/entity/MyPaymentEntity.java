/*
 * Holds one payment record as plain strings: a type code with its display name, the amount, a
 * remark and a time. Each field starts as "", so a getter returns empty text rather than null
 * until a setter stores another value.
 */
package com.pelrinex.citytoken.entity;

/**
 * 缴费记录
 */
public class MyPaymentEntity {
	private String type = "";
	private String typeName = "";
	/**
	 * The amount is text, not a number, so any sum or comparison needs parsing first.
	 */
	private String amount = "";
	private String remark = "";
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
