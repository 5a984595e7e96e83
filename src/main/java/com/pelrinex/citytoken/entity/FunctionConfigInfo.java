/*
 * Holds one home-page function setting: an event name, a version, a flag for whether real-name
 * verification is needed, and vcName. All are strings defaulting to empty, so the flag is text
 * rather than a boolean.
 */
package com.pelrinex.citytoken.entity;

/**
 * 首页功能配置
 */
public class FunctionConfigInfo {
	private String eventName = "";
	private String version = "";
	private String needRealNameFlag = "";
	private String vcName = "";

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNeedRealNameFlag() {
		return needRealNameFlag;
	}

	public void setNeedRealNameFlag(String needRealNameFlag) {
		this.needRealNameFlag = needRealNameFlag;
	}

	public String getVcName() {
		return vcName;
	}

	public void setVcName(String vcName) {
		this.vcName = vcName;
	}
}
