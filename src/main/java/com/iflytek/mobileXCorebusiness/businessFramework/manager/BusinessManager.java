/*
 * A lazily created singleton that builds the device description sent with requests, reading the
 * Android ID through the application context that BaseBusApplication holds.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 业务框架管理：提供随请求上报的设备信息
 */
public class BusinessManager {

	private static BusinessManager instance;

	private BusinessManager() {
	}

	public static synchronized BusinessManager getInstance() {
		if (instance == null) {
			instance = new BusinessManager();
		}
		return instance;
	}

	/** 设备信息：设备号、机型、系统版本、平台 */
	public Map<String, String> getDeviceInfo() {
		// LinkedHashMap keeps the keys in insertion order: deviceId, model, osVersion, platform.
		// deviceId is empty text before the Application's onCreate or when ANDROID_ID is null, and
		// osVersion is the release name such as "9", not the API number.
		Map<String, String> info = new LinkedHashMap<String, String>();
		Context context = BaseBusApplication.getAppContext();
		String deviceId = context == null ? ""
				: Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		info.put("deviceId", deviceId == null ? "" : deviceId);
		info.put("model", Build.MODEL);
		info.put("osVersion", Build.VERSION.RELEASE);
		info.put("platform", "Android");
		return info;
	}
}
