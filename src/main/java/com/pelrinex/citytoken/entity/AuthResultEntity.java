/*
 * Parses the raw string of an Alipay authorization result once, in the constructor. It pulls out
 * the status, the inner result text, and the auth_code and result_code values within that text;
 * the getters only read what was parsed.
 */
package com.pelrinex.citytoken.entity;

import android.text.TextUtils;

/**
 * 支付宝授权结果：resultStatus={..};result={success=true&auth_code=..&result_code=200&..}
 */
public class AuthResultEntity {
	private String resultStatus;
	private String result;
	private String resultCode;
	private String authCode;

	public AuthResultEntity(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;

		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; in the other
			// order the status would be stored as result.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			}
		}
		// With empty input, or no result part, the codes stay null.
		if (result == null)
			return;
		for (String value : result.split("&")) {
			if (value.startsWith("auth_code=")) {
				authCode = value.substring("auth_code=".length());
			} else if (value.startsWith("result_code=")) {
				resultCode = value.substring("result_code=".length());
			}
		}
	}

	/**
	 * Returns the text between "key={" and the last "}". For example,
	 * result={success=true&auth_code=abc&result_code=200} gives the text that then yields authCode
	 * "abc" and resultCode "200".
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
