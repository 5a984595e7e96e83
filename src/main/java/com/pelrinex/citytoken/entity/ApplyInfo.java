/*
 * Carries one enrollment record as plain strings: the summary values shown in lists, plus the
 * applicant's identity, school, guardian and contact details and the organization and class ids.
 * Each field starts as an empty string, so getters return "" rather than null until set, though a
 * setter given null does store null. It implements Serializable so a whole record can be written
 * out and restored with Java serialization.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 少年宫报名信息
 */
public class ApplyInfo implements Serializable {
	/**
	 * Fixed at 1L so Java serialization does not derive a UID from the class shape. Adding fields
	 * keeps older serialized records readable, but changing a field's type would break them.
	 */
	private static final long serialVersionUID = 1L;

	private String bianhao = "";
	private String name = "";
	private String shijian = "";
	private String banji = "";
	private String jigou = "";
	private String feiyong = "";
	private String state = "";
	/**
	 * enrollId has a setter but no getter, so callers can set it but cannot read it back through
	 * this class.
	 */
	private String enrollId = "";
	private String idcard = "";
	private String school = "";
	private String grade = "";
	private String parentName = "";
	private String mobilePhone = "";
	/**
	 * organId and classId, like enrollId, have setters but no getters.
	 */
	private String organId = "";
	private String classId = "";

	public String getBianhao() {
		return bianhao;
	}

	public void setBianhao(String bianhao) {
		this.bianhao = bianhao;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShijian() {
		return shijian;
	}

	public void setShijian(String shijian) {
		this.shijian = shijian;
	}

	public String getBanji() {
		return banji;
	}

	public void setBanji(String banji) {
		this.banji = banji;
	}

	public String getJigou() {
		return jigou;
	}

	public void setJigou(String jigou) {
		this.jigou = jigou;
	}

	public String getFeiyong() {
		return feiyong;
	}

	public void setFeiyong(String feiyong) {
		this.feiyong = feiyong;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setEnrollId(String enrollId) {
		this.enrollId = enrollId;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setOrganId(String organId) {
		this.organId = organId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
}
