/*
 * Holds two boolean flags and three text values for one item, with paired accessors and no logic
 * between them.
 */
package com.pelrinex.citytoken.entity;

public class MyBanShiStatusEntity {

	/**
	 * Both booleans default to false. Their setters are named setIsX while the getters are isX, so
	 * callers must use those exact names.
	 */
	private boolean isShowBanshiNotice;
	private boolean isShowBanshiNotice2;
	/**
	 * The text fields start empty rather than null.
	 */
	private String banshiTitle ="";
	private String banshiTime ="";
	private String banshiStatus ="";

	public boolean isShowBanshiNotice2() {
		return isShowBanshiNotice2;
	}

	public void setIsShowBanshiNotice2(boolean isShowBanshiNotice2) {
		this.isShowBanshiNotice2 = isShowBanshiNotice2;
	}


	public boolean isShowBanshiNotice() {
		return isShowBanshiNotice;
	}

	public void setIsShowBanshiNotice(boolean isShowBanshiNotice) {
		this.isShowBanshiNotice = isShowBanshiNotice;
	}

	public String getBanshiTitle() {
		return banshiTitle;
	}

	public void setBanshiTitle(String banshiTitle) {
		this.banshiTitle = banshiTitle;
	}

	public String getBanshiTime() {
		return banshiTime;
	}

	public void setBanshiTime(String banshiTime) {
		this.banshiTime = banshiTime;
	}

	public String getBanshiStatus() {
		return banshiStatus;
	}

	public void setBanshiStatus(String banshiStatus) {
		this.banshiStatus = banshiStatus;
	}
}
