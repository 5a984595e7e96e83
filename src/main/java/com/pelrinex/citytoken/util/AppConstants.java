/*
 * Holds app-wide constants: the request mode and cipher name, the server base address and its
 * rewrite helper, and file paths under a hidden folder on external storage, all built once when
 * the class loads.
 */
package com.pelrinex.citytoken.util;

import android.os.Environment;

import java.io.File;

/**
 * 常量与配置
 */
public class AppConstants {

	/** 请求方式：POST */
	public static final int MODE_ONE = 1;

	/** 加密算法 */
	public static final String ALGORITHM_DES = "DES";

	/** 服务器默认地址 */
	public static final String DEFAULT_SERVER = "https://service.example/";
	/**
	 * 服务器地址，以 / 结尾（如 http://127.0.0.1:8080/）。为默认值时各处使用代码给出的地址，
	 * 否则代码给出的各服务器地址都换成此地址，路径不变。
	 */
	public static String SERVER = DEFAULT_SERVER;

	/** 代码给出的服务器地址经此换成当前设置的服务器 */
	public static String url(String address) {
		// Addresses pass through unchanged while SERVER is the default; SERVER is a mutable
		// static, so the result depends on its value at call time.
		if (DEFAULT_SERVER.equals(SERVER)) {
			return address;
		}
		int host = address.indexOf("://");
		int path = address.indexOf('/', host < 0 ? 0 : host + 3);
		return SERVER + (path < 0 ? "" : address.substring(path + 1));
	}

	/** 本地文件根目录 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + ".citytoken" + File.separator;
	/** 内置 H5 框架（assets/dist.zip）解压目录 */
	public static final String BASE_ZIP_PATH = ROOT_PATH + "base" + File.separator;
	public static final String BASE_ZIP_INDEX_PATH = BASE_ZIP_PATH + "dist" + File.separator + "index.html";
	public static final String BASE_ZIP_INDEX_URL = "file://" + BASE_ZIP_INDEX_PATH;
	/** 下载更新的 H5 框架目录 */
	public static final String UPDATE_ZIP_PATH = ROOT_PATH + "update" + File.separator;
	public static final String UPDATE_ZIP_INDEX_PATH = UPDATE_ZIP_PATH + "dist" + File.separator + "index.html";
	public static final String UPDATE_ZIP_INDEX_URL = "file://" + UPDATE_ZIP_INDEX_PATH;
	/** 首页图片目录 */
	public static final String PIC_ZIP_DIR = ROOT_PATH + "pic";
	public static final String APP_GOVERNMENT_ICON_PATH = PIC_ZIP_DIR + File.separator + "government.png";
	public static final String APP_CAR_ICON_PATH = PIC_ZIP_DIR + File.separator + "car.png";
	public static final String APP_QUERY_ICON_PATH = PIC_ZIP_DIR + File.separator + "query.png";
	public static final String APP_SERVICE_ICON_PATH = PIC_ZIP_DIR + File.separator + "service.png";
	public static final String KNOW_APP_IMAGE = PIC_ZIP_DIR + File.separator + "know.png";
	/** 活体识别照片 */
	public static final String LIVING_PHOTO_PATH = ROOT_PATH + "living" + File.separator + "living.jpg";
}
