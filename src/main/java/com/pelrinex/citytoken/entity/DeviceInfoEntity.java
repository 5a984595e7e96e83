/*
 * Holds one device on which the account has logged in: its id, display name and login time. Each
 * is a string that defaults to empty rather than null.
 */
package com.pelrinex.citytoken.entity;

/**
 * 登录过的设备
 */
public class DeviceInfoEntity {
	private String deviceId = "";
	private String deviceName = "";
	private String loginTime = "";

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
