/*
 * Request body model for the logging HTTP calls. The seven-argument constructor takes every value
 * from the caller. The three-argument constructor fills appId from IFlyAnalyticsConfig, appVersion
 * from the app version code and deviceInfo from the business device info serialized with Gson.
 */
package com.iflytek.mobileXCorebusiness.component.log.httputil;

import com.google.gson.Gson;
import com.iflytek.mobileXCorebusiness.businessFramework.manager.BusinessManager;
import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;
import com.iflytek.mobileXCorebusiness.component.log.analytics.IFlyAnalyticsConfig;
import com.iflytek.mobileXCorebusiness.component.log.util.AppUtil;

public class RequestData {
	/** 请求序列号 */
	private String requestSn;
	/** 请求方法 */
	private String method;
	/** 请求参数可空[],不可为null */
	private String params;
	/** appId */
	private String appId;
	/** 版本号 */
	private String appVersion;
	/** 设备信息 */
	private String deviceInfo;
	/** 认证 */
	@Deprecated
	private String auth;

	public RequestData() {

	}

	/**
	 * Null or blank params are replaced with "[]" so the field is never null. For example, params
	 * "  " is stored as "[]".
	 */
	public RequestData(String requestSn, String method, String params, String appId, String appVersion, String deviceInfo,
		String auth) {
		this.requestSn = requestSn;
		this.method = method;
		if (params == null || "".equals(params.trim())) {
			this.params = "[]";
		} else {
			this.params = params;
		}
		this.appId = appId;
		this.appVersion = appVersion;
		this.deviceInfo = deviceInfo;
		this.auth = auth;
	}

	/**
	 * Unlike the full constructor, this one stores params as given, even null, and leaves auth
	 * null. IFlyAnalyticsManager.context must already be set, since the version code is read from
	 * it.
	 */
	public RequestData(String requestSn, String method, String params) {
		this.appId = IFlyAnalyticsConfig.getAppId();
		this.requestSn = requestSn;
		this.method = method;
		this.params = params;
		// The numeric version code is turned into a string by concatenating it with "".
		this.appVersion = AppUtil.getVersionCode(IFlyAnalyticsManager.context) + "";
		this.deviceInfo = new Gson().toJson(BusinessManager.getInstance().getDeviceInfo());
	}

	public String getRequestSn() {
		return requestSn;
	}

	public void setRequestSn(String requestSn) {
		this.requestSn = requestSn;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getParams() {
		return params;
	}

	/**
	 * No "[]" substitution happens here, so a null set here stays null.
	 */
	public void setParams(String params) {
		this.params = params;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
