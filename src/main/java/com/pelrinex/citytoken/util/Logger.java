/*
 * Gates every message on the static enabled flag; the alias methods differ only in level, with
 * debug and d writing Log.d and the rest Log.i under the given or default tag.
 */
package com.pelrinex.citytoken.util;

import android.util.Log;

/**
 * 日志工具，可控制是否打印
 */
public class Logger {
	public static final String TAG = "citytoken";
	/** 日志记录标志 */
	public static boolean enabled = true;

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, Object msg) {
		if (enabled) {
			// String.valueOf lets a null message print as "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, Object msg) {
		if (enabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		debug(TAG, msg);
	}

	public static void d(String tag, Object msg) {
		debug(tag, msg);
	}

	public static void info(String tag, Object msg) {
		log(tag, msg);
	}

	public static void logMessage(String msg) {
		log(TAG, msg);
	}

	public static void print(String msg) {
		log(TAG, msg);
	}
}
