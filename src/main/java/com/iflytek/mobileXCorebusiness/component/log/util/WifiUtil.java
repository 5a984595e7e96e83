/*
 * Answers connectivity questions from the ConnectivityManager's active network.
 */
package com.iflytek.mobileXCorebusiness.component.log.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class WifiUtil {

	private WifiUtil() {
	}

	/** 是否有可用的网络连接 */
	public static boolean isConnectivity(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为 Wi-Fi */
	public static boolean isWifiConnectivity(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns null when the service or an active network is missing, which makes both checks
	 * false. isWifiConnectivity also needs the active network's type to be TYPE_WIFI, so a
	 * mobile-data connection answers false.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
