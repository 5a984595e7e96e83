/*
 * Holds one residence permit as strings: JZZBH, holder name and id card, address, area code and
 * name, a type and a description. idcard has a setter but no getter here. It is Serializable with
 * a fixed version id, so adding fields keeps older serialized records readable.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 居住证
 */
public class JuzhuzhengEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept in upper case, and its accessors use the same spelling, so a rename must change the
	 * field and both methods together.
	 */
	private String JZZBH = "";
	private String name = "";
	private String idcard = "";
	private String address = "";
	private String areaCode = "";
	private String areaName = "";
	private String type = "";
	private String desc = "";

	public String getJZZBH() {
		return JZZBH;
	}

	public void setJZZBH(String JZZBH) {
		this.JZZBH = JZZBH;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
