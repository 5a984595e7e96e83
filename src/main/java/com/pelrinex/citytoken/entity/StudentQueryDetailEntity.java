/*
 * Holds a registration query result as flat strings: the student's name, id card, school,
 * enrollment number, state and mobile phone; each parent's name and id card; and the housing
 * details (house type, other type, holder name, house code, common address, address and jzz
 * address). All default to "", so a missing value shows as empty text. Several names also appear
 * in XiaoShengChuInfo, such as houseType, otheType, commonHoldername and commonHouseCode, but
 * nothing here copies between the two classes.
 */
package com.pelrinex.citytoken.entity;

/**
 * 小升初报名查询详情
 */
public class StudentQueryDetailEntity {
	private String otheType = "";
	private String state = "";
	private String commonAddress = "";
	private String address = "";
	private String commonHouseCode = "";
	private String commonHoldername = "";
	private String fName = "";
	private String mName = "";
	private String fIdcard = "";
	private String mIdcard = "";
	private String name = "";
	private String school = "";
	private String idcard = "";
	private String enrollment = "";
	private String mobilephone = "";
	private String houseType = "";
	private String jzzAddress = "";

	public String getOtheType() {
		return otheType;
	}

	public void setOtheType(String otheType) {
		this.otheType = otheType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCommonAddress() {
		return commonAddress;
	}

	public void setCommonAddress(String commonAddress) {
		this.commonAddress = commonAddress;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCommonHouseCode() {
		return commonHouseCode;
	}

	public void setCommonHouseCode(String commonHouseCode) {
		this.commonHouseCode = commonHouseCode;
	}

	public String getCommonHoldername() {
		return commonHoldername;
	}

	public void setCommonHoldername(String commonHoldername) {
		this.commonHoldername = commonHoldername;
	}

	/**
	 * These accessors keep the lowercase letter after get and set (getfName, setmIdcard), matching
	 * the field names fName, mName, fIdcard and mIdcard. Keep each field and its accessor names in
	 * step when renaming.
	 */
	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getfIdcard() {
		return fIdcard;
	}

	public void setfIdcard(String fIdcard) {
		this.fIdcard = fIdcard;
	}

	public String getmIdcard() {
		return mIdcard;
	}

	public void setmIdcard(String mIdcard) {
		this.mIdcard = mIdcard;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getEnrollment() {
		return enrollment;
	}

	public void setEnrollment(String enrollment) {
		this.enrollment = enrollment;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getJzzAddress() {
		return jzzAddress;
	}

	public void setJzzAddress(String jzzAddress) {
		this.jzzAddress = jzzAddress;
	}
}
