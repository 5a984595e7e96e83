/*
 * Holds only the payment type of an order, as a string that starts empty.
 */
package com.pelrinex.citytoken.entity;

/**
 * 支付订单
 */
public class PayOrderInfo {
	private String payType = "";

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
}
