/*
 * Pairs a medal name with a medal type as two strings. Unlike most entities here, both fields
 * start as null, not as empty strings.
 */
package com.pelrinex.citytoken.entity;

public class MedalEntity {
	private String medalName;
	private String medalType;

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public String getMedalType() {
		return medalType;
	}

	public void setMedalType(String medalType) {
		this.medalType = medalType;
	}

}
