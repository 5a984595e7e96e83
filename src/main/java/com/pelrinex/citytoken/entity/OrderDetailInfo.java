/*
 * A serializable holder for one order's details: three money amounts, type, time, status, payer
 * account name and three more text values, each a String defaulting to empty. It has plain
 * accessors and no computation.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

public class OrderDetailInfo implements Serializable {

	/**
	 * A fixed serialVersionUID of 1L lets previously serialized instances still load after
	 * compatible field changes. Changing this number makes older serialized data fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The three money fields are separate strings. No total, discount or balance is computed from
	 * them here, so a caller needing arithmetic must parse them first and handle "" for unset
	 * values.
	 */
	private String actMoney = "";
	private String orderType = "";
	private String orderTime = "";
	private String orderHuhao = "";
	private String orderStatus = "";
	private String orderShouldMoney = "";
	private String youhuiMoney = "";
	private String payAccName = "";
    private String jfdw = "";
    private String dingdanhm = "";


	public String getActMoney() {
		return actMoney;
	}

	public void setActMoney(String actMoney) {
		this.actMoney = actMoney;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderHuhao() {
		return orderHuhao;
	}

	public void setOrderHuhao(String orderHuhao) {
		this.orderHuhao = orderHuhao;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderShouldMoney() {
		return orderShouldMoney;
	}

	public void setOrderShouldMoney(String orderShouldMoney) {
		this.orderShouldMoney = orderShouldMoney;
	}

	public String getYouhuiMoney() {
		return youhuiMoney;
	}

	public void setYouhuiMoney(String youhuiMoney) {
		this.youhuiMoney = youhuiMoney;
	}

	public String getJfdw() {
		return jfdw;
	}

	public void setJfdw(String jfdw) {
		this.jfdw = jfdw;
	}

	public String getDingdanhm() {
		return dingdanhm;
	}

	public void setDingdanhm(String dingdanhm) {
		this.dingdanhm = dingdanhm;
	}

	public String getPayAccName() {
		return payAccName;
	}

	public void setPayAccName(String payAccName) {
		this.payAccName = payAccName;
	}
}
