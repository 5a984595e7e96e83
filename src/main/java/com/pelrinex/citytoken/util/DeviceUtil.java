/*
 * Gathers device and app facts for the rest of the app. An instance reads this package's version
 * info once, in the constructor. Static helpers build a hashed device identifier, find a local
 * IPv4 address and compare dotted version strings, and they share no state with the instance.
 * RequestManager2.registerDevice sends the identifier from getDeviceId2 as the mobile id.
 */
package com.pelrinex.citytoken.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import pub.devrel.easypermissions.EasyPermissions;

public class DeviceUtil {
	@SuppressWarnings("unused")
	private static String TAG = "PackageUtil";

	private Context context = null;
	/**
	 * Set once in the constructor and stays null if the package lookup throws; both version
	 * getters read it directly.
	 */
	private PackageInfo packageInfo = null;
	private TelephonyManager telephonyManager = null;

	public DeviceUtil(Context context) {
		this.context = context;
		try {
			telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			// Only this app's own package is looked up, and versionCode and versionName come back
			// whatever flag is passed.
			packageInfo = this.context.getPackageManager()
					.getPackageInfo(this.context.getPackageName()
							, PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取版本号
	 */
	public int getVersionCode() {
		return packageInfo.versionCode;
	}

	/**
	 * 获取版本名称
	 */
	public String getVersionName() {
		return packageInfo.versionName;
	}

	/**
	 * 获取系统型号
	 */
	public String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取系统版本号
	 */
	public String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取设备标识（imei、设备参数、wifi及蓝牙mac地址的MD5），无权限时返回空串
	 *
	 * @param context
	 */
	public static String getDeviceId2(Context context) throws SecurityException {
		String ret = "";
		// Both permissions must be granted, or ret stays empty. Four parts are then joined with
		// underscores: the telephony device id, a pseudo IMEI, the Wi-Fi MAC and the Bluetooth
		// MAC. The pseudo IMEI is "35" plus one digit per Build field (that field's length mod 10,
		// thirteen fields, so 15 characters); a BOARD of 12 characters adds the digit 2.
		if(EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)
				&& EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			//imei
			final String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			//以35开头的15位数字
			String pseudoImei = "35" + android.os.Build.BOARD.length() % 10 + android.os.Build.BRAND.length() % 10 + android.os.Build.CPU_ABI.length() % 10 + android.os.Build.DEVICE.length() % 10 + android.os.Build.DISPLAY.length() % 10 + android.os.Build.HOST.length() % 10 + android.os.Build.ID.length() % 10 + android.os.Build.MANUFACTURER.length() % 10 + android.os.Build.MODEL.length() % 10 + android.os.Build.PRODUCT.length() % 10 + android.os.Build.TAGS.length() % 10 + android.os.Build.TYPE.length() % 10 + android.os.Build.USER.length() % 10;

			//wifi mac地址
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			final String wifiMac = info.getMacAddress();

			/**
			 * add bluetooth id
			 */
			final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// Without a Bluetooth adapter this is null, and the string concatenation below writes
			// any null part as the text "null" instead of failing.
			final String bluetoothMac = bluetoothAdapter != null ? bluetoothAdapter.getAddress() : null;
			/**
			 * MD5加密
			 */
			String part = imei + "_" + pseudoImei + "_" + wifiMac + "_" + bluetoothMac;
			MessageDigest md5Digest = null;
			try {
				md5Digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md5Digest.update(part.getBytes(), 0, part.length());
			byte[] md5Bytes = md5Digest.digest();
			// Each of the 16 MD5 bytes becomes two hex digits: masking with 0xFF gives 0–255, and
			// values up to 15 get a leading zero, so 0x0A gives "0a", upper-cased later to "0A";
			// the result is 32 characters.
			for (int i = 0; i < md5Bytes.length; i++) {
				int value = md5Bytes[i] & 0xFF;
				if (value <= 0xF) {
					ret += "0";
				}
				ret += Integer.toHexString(value);
			}
			ret = ret.toUpperCase();
		}
		return ret;
	}

	/**
	 * 获取本机IP地址
	 */
	public static String getLocalIpAddress() {
		// Walks every interface and each of its addresses, skipping IPv6 and 127.0.0.1. The break
		// leaves only the inner loop, so a later interface with a matching address overwrites
		// result. Returns null when no address matches or a SocketException is thrown.
		String result = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements(); ) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!(inetAddress instanceof Inet6Address)) {
						if (!inetAddress.getHostAddress().toString()
								.equals("127.0.0.1")) {
							result = inetAddress.getHostAddress();
							break;
						}
					}
				}
			}
		} catch (SocketException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 比较 版本号
	 * @param versionName1
	 * @param versionName2
	 * @return true : versionName1 >= versionName2 ;false : versionName1 < versionName2
	 */
	public static boolean isVersionNewer(String versionName1 ,String versionName2){
		// Parts are compared as integers, so "1.10" beats "1.9"; a part that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		String[] array1 = versionName1.split("\\.");
		String[] array2 = versionName2.split("\\.");

		// 相等
		if (versionName1.equals(versionName2)) {
			return true;
		} else {
			int length = Math.min(array1.length, array2.length);
			for (int i = 0; i < length; i++) {
				if (Integer.parseInt(array1[i]) > Integer.parseInt(array2[i])) {
					return true;
				} else if (Integer.parseInt(array1[i]) < Integer.parseInt(array2[i])) {
					return false;
				}
			}

			// With an equal shared prefix the longer string wins or ties: "1.2.0" against "1.2"
			// gives true, "1.2" against "1.2.0" gives false.
			return array1.length >= array2.length;
		}
	}
}
