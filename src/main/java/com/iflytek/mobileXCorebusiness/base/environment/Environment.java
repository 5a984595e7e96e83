package com.iflytek.mobileXCorebusiness.base.environment;

import android.os.Build;

/**
 * 设备环境信息
 */
public final class Environment {

	private Environment() {
	}

	/** 机型，如 "HUAWEI G660-L075" */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/** 系统 API 版本号 */
	public static int getOSVersionCode() {
		return Build.VERSION.SDK_INT;
	}
}
