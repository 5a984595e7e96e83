/*
 * Holds the user and device details sent to the H5 page at start-up. It has only setters because
 * Gson reads the fields directly, so each field name is its JSON key and renaming one changes the
 * output. Fields start as empty strings, so unset values are written as "". A field set to null is
 * left out, since Gson skips nulls by default.
 */
package com.pelrinex.citytoken.entity;

/**
 * H5 初始化时回传给页面的用户与设备信息（Gson 按字段名输出）
 */
public class AbsInitEntity {
	private String userId = "";
	private String userName = "";
	private String idCard = "";
	private String isAuth = "";
	private String phoneNum = "";
	private String headImgUrl = "";
	private String versionNumber = "";
	private String source = "";
	private String phoneModel = "";

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setIsAuth(String isAuth) {
		this.isAuth = isAuth;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
}
