/*
 * Plain holder for a name, an address and a phone number, each a String that stays null until its
 * setter is called.
 */
package com.pelrinex.citytoken.entity;

public class BianminInfo {
	private String bianminName;
	private String bianminAddress;
	private String bianminPhonenum;
	/**
	 * Sets nothing, so all three fields begin null.
	 */
	public BianminInfo() {
		
	}
	public String getBianminName() {
		return bianminName;
	}
	public void setBianminName(String bianminName) {
		this.bianminName = bianminName;
	}
	public String getBianminAddress() {
		return bianminAddress;
	}
	public void setBianminAddress(String bianminAddress) {
		this.bianminAddress = bianminAddress;
	}
	public String getBianminPhonenum() {
		return bianminPhonenum;
	}
	public void setBianminPhonenum(String bianminPhonenum) {
		this.bianminPhonenum = bianminPhonenum;
	}

}
