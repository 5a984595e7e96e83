/*
 * Small static helpers that report the SDK level and turn an implicit Service Intent into an
 * explicit one by asking the PackageManager which services match.
 */
package com.iflytek.mobileXCorebusiness.base.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

/**
 * 通用工具
 */
public final class CommonUtil {

	private CommonUtil() {
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 把隐式的 Service Intent 转为显式（API 21 起 bindService 只接受显式 Intent）。
	 * 只有恰好一个服务匹配时才能确定组件，否则原样返回。
	 */
	public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
		List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
		// A null list, zero matches or two or more matches (for example two installed apps
		// exporting the same action) all return the very same implicit Intent object, unchanged.
		if (resolveInfo == null || resolveInfo.size() != 1) {
			return implicitIntent;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name));
		return explicitIntent;
	}
}
