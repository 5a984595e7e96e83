/*
 * Holds the four string fields of a response, each starting as an empty string rather than null;
 * getCode, getMessage and getData return the same values as the longer getters.
 */
package com.pelrinex.citytoken.util;

/**
 * 接口请求结果：resultCode 为 "0000" 表示成功
 */
public class ApiResult {
	/**
	 * A setter given null stores null, so the empty default holds only until a value is set.
	 */
	private String resultCode = "";
	private String resultMessage = "";
	private String resultData = "";
	private String resultTime = "";

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getResultData() {
		return resultData;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	public String getResultTime() {
		return resultTime;
	}

	public void setResultTime(String resultTime) {
		this.resultTime = resultTime;
	}

	public String getCode() {
		return resultCode;
	}

	public String getMessage() {
		return resultMessage;
	}

	public String getData() {
		return resultData;
	}

	@Override
	public String toString() {
		// resultTime is left out of this text.
		return "ApiResult{resultCode=" + resultCode + ", resultMessage=" + resultMessage
				+ ", resultData=" + resultData + "}";
	}
}
