/*
 * Reads and writes ints and booleans in one private SharedPreferences file shared by every caller
 * of the log component.
 */
package com.iflytek.mobileXCorebusiness.component.log.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 日志组件配置的存取
 */
public final class SharedUtil {

	private static final String NAME = "iflytek_log_config";

	private SharedUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// read made right after the put already sees the new value.
		prefs(context).edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
