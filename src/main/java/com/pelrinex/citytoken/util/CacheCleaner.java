/*
 * Deletes the regular files under the WebView cache folder, the external cache folder and the
 * internal cache folder, and reports the bytes freed in kilobytes. Subfolders are walked
 * recursively, but the folders themselves are kept. The static counter clearedBytes is shared by
 * every walk: clearCache resets it first, while clearDatabases walks the databases folder without
 * resetting it.
 */
package com.pelrinex.citytoken.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清理缓存 
 */
public class CacheCleaner {

	/**
	 * Running byte total. Each file's length is added just before that file is deleted.
	 */
	private static long clearedBytes = 0;

	public static String clearCache(Context context) {
		clearedBytes = 0;
		// 内部缓存文件夹
		File internalCacheDir = context.getCacheDir();
		// 外部缓存文件夹
		File externalCacheDir = context.getExternalCacheDir();

		File contextFile = context.getFilesDir();

		// The WebView folder is located as a sibling of the files folder, under the app's data
		// root.
		String appCacheFile = contextFile.getParent() + "/app_webview";

		File webViewCacheDir = new File(appCacheFile + "/Cache");

		// 清除WebView缓存
		clearCacheDir(webViewCacheDir);

		// 清除外部缓存
		clearExternalCacheDir(externalCacheDir);

		// 清除内部缓存
		clearCacheDir(internalCacheDir);

		// Integer division truncates, so 1500 bytes gives "1KB" and anything under 1024 bytes
		// gives "0KB".
		return (clearedBytes / 1024) + "KB";
	}

	/** 清除缓存 */
	private static void clearCacheDir(File cacheDir) {
		deleteFilesIn(cacheDir);
	}

	/** 清除external缓存文件夹 */
	private static void clearExternalCacheDir(File externalCacheDir) {

		// The external cache is skipped unless storage is reported as mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteFilesIn(externalCacheDir);
		}
	}

	private static void deleteFilesIn(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				if (child.isFile()) {
					clearedBytes += child.length();
					child.delete();
				} else if (child.isDirectory()) {
					// Recursion empties nested folders but leaves their directory entries in
					// place.
					deleteFilesIn(child);
				}
			}
		}
	}

	/** 清除本应用的所有数据库 */
	public static void clearDatabases(Context context) {
		File dbDir = new File(context.getFilesDir().getParent()
				+ "/databases");

		deleteFilesIn(dbDir);
	}
}
