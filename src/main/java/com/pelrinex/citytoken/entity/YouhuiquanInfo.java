/*
 * Describes one voucher: id, name, title, description, class, type, amount, top amount, start, end
 * and a use flag, all strings defaulting to "". Amounts and dates stay text, so any comparison or
 * arithmetic requires the caller to parse them.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 优惠券（Gson 按字段名解析）
 */
public class YouhuiquanInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Because parsing matches JSON keys to these field names, a field is filled even when it has
	 * no setter. Renaming a field changes which key it reads.
	 */
	private String voucherId = "";
	private String voucherName = "";
	private String voucherTitle = "";
	private String voucherDes = "";
	private String voucherClass = "";
	private String voucherType = "";
	private String voucherMon = "";
	/**
	 * Held beside voucherMon; this class never checks one against the other.
	 */
	private String voucherTopMon = "";
	private String voucherStart = "";
	private String voucherEnd = "";
	private String isUse = "";

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public String getVoucherName() {
		return voucherName;
	}

	public void setVoucherTitle(String voucherTitle) {
		this.voucherTitle = voucherTitle;
	}

	public void setVoucherDes(String voucherDes) {
		this.voucherDes = voucherDes;
	}

	public String getVoucherClass() {
		return voucherClass;
	}

	public String getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(String voucherType) {
		this.voucherType = voucherType;
	}

	public String getVoucherMon() {
		return voucherMon;
	}

	public void setVoucherMon(String voucherMon) {
		this.voucherMon = voucherMon;
	}

	public String getVoucherTopMon() {
		return voucherTopMon;
	}

	public void setVoucherTopMon(String voucherTopMon) {
		this.voucherTopMon = voucherTopMon;
	}

	public String getVoucherStart() {
		return voucherStart;
	}

	public void setVoucherStart(String voucherStart) {
		this.voucherStart = voucherStart;
	}

	public String getVoucherEnd() {
		return voucherEnd;
	}

	public void setVoucherEnd(String voucherEnd) {
		this.voucherEnd = voucherEnd;
	}

	public String getIsUse() {
		return isUse;
	}

	public void setIsUse(String isUse) {
		this.isUse = isUse;
	}
}
