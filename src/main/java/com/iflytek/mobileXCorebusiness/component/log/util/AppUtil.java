/*
 * Reads the app's own manifest meta-data and version code from the PackageManager.
 */
package com.iflytek.mobileXCorebusiness.component.log.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息
 */
public final class AppUtil {

	private AppUtil() {
	}

	/** 读取 AndroidManifest 中 application 的 meta-data，没有时返回 defValue */
	public static String getMetaDataValue(Context context, String name, String defValue) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// Non-string meta-data is turned into text with String.valueOf, so an integer 5
			// returns "5". A missing key, absent meta-data or an unknown package all give
			// defValue.
			if (metaData != null && metaData.get(name) != null) {
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defValue;
	}

	public static int getVersionCode(Context context) {
		try {
			// Returns 0 when the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
