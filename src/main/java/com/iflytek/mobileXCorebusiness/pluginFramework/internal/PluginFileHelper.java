/*
 * Decides whether a zip is a plugin package, then turns each plugin.ini source into an InputStream
 * for the ini parser: a zip entry, a cache directory file, an asset, or bytes received remotely.
 * It also builds each plugin's cache directory path under the app's files dir.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 插件文件：zip 插件包、插件缓存目录、assets 中的插件描述文件（plugin.ini）
 */
final class PluginFileHelper {

	static final String INI_FILE = "plugin.ini";
	private static final String CACHE_DIR = "plugins";

	private PluginFileHelper() {
	}

	/** zip 文件存在且含有 plugin.ini */
	static boolean checkZipPluginFile(String zipPath) {
		// A missing path or a directory fails here, before any ZipFile is opened.
		if (zipPath == null || !new File(zipPath).isFile()) {
			return false;
		}
		// A corrupt or unreadable archive ends in the catch and counts as not a plugin.
		try (ZipFile zip = new ZipFile(zipPath)) {
			return zip.getEntry(INI_FILE) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/** 读出 zip 中的 plugin.ini */
	static InputStream getZipPluginIniFile(String zipPath) throws IOException {
		try (ZipFile zip = new ZipFile(zipPath)) {
			ZipEntry entry = zip.getEntry(INI_FILE);
			if (entry == null) {
				// null means the archive opened but has no plugin.ini; a file that cannot be
				// opened throws instead.
				return null;
			}
			// The entry is copied fully into memory because the ZipFile closes when this method
			// returns, and that would also end a stream read straight from it.
			try (InputStream in = zip.getInputStream(entry)) {
				return new ByteArrayInputStream(in.readAllBytes());
			}
		}
	}

	/** apk 插件经远程服务传来的 plugin.ini 内容 */
	static InputStream parsePluginInfo(byte[] data) {
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/** 插件缓存目录中的 plugin.ini */
	static InputStream getCachePluginIniFile(String pluginPath) throws IOException {
		// Throws FileNotFoundException, an IOException, when the cached plugin directory has no
		// plugin.ini.
		return new FileInputStream(new File(pluginPath, INI_FILE));
	}

	/** assets 中的插件描述文件 */
	static InputStream getAssetPluginIniFile(Context context, String assetPath) throws IOException {
		return context.getAssets().open(assetPath);
	}

	/** 插件的缓存目录 */
	static String getPluginCacheDir(Context context, String pluginId) {
		// Example: id abc gives <filesDir>/plugins/abc; the directory is only named here, not
		// created.
		return new File(new File(context.getFilesDir(), CACHE_DIR), pluginId).getAbsolutePath();
	}
}
