/*
 * Carries a boolean result code and a result string; until they are set, these stay false and
 * null.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.sdk;

/**
 * 向主应用获取信息的结果
 */
public class ResultInfo {
	private boolean resCode;
	private String resultStr;

	public boolean isResCode() {
		return resCode;
	}

	public void setResCode(boolean resCode) {
		this.resCode = resCode;
	}

	public String getResultStr() {
		return resultStr;
	}

	public void setResultStr(String resultStr) {
		this.resultStr = resultStr;
	}
}
