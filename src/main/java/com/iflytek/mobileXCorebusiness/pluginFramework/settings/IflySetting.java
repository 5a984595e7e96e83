/*
 * Lazily creates one instance over the private SharedPreferences file ifly_setting, then reads and
 * writes int values in it by key.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

/**
 * 框架设置，保存在应用的 SharedPreferences 中
 */
public class IflySetting {

	private static final String NAME = "ifly_setting";
	private static IflySetting instance;

	private final SharedPreferences preferences;

	private IflySetting(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 需在 BaseBusApplication.onCreate 之后调用 */
	public static synchronized IflySetting getInstance() {
		if (instance == null) {
			instance = new IflySetting(BaseBusApplication.getAppContext());
		}
		return instance;
	}

	/** 未设置时为 0 */
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setSetting(String key, int value) {
		// apply() updates memory at once and writes to disk in the background, so a following
		// getInt already sees the new value.
		preferences.edit().putInt(key, value).apply();
	}
}
