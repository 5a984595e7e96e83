/*
 * Upgrades a 15-digit ID number to 18 digits by inserting a century and appending a weighted check
 * character.
 */
package com.pelrinex.citytoken.util;

/**
 * 身份证号工具
 */
public class IdCardUtils {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/** 15 位身份证号转为 18 位：出生年份补 "19"，末位加校验码 */
	public static String convert15To18(String idCard) {
		String id17 = idCard.substring(0, 6) + "19" + idCard.substring(6);
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id17.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example: a weighted sum of 23 gives 23 % 11 = 1, which appends '0'.
		return id17 + CHECK_CODES[sum % 11];
	}
}
