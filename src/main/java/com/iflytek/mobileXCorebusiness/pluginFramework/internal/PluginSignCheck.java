/*
 * Accepts an archive only when every file in it verifies against this application's own signing
 * certificate. The archive is opened with verification on, and each file entry is read in full so
 * the jar layer checks its digest. The entry's certificates are then compared byte for byte with
 * the installed app's signatures, and any exception yields false.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 插件包签名校验：包内每个文件都须带有与本应用相同的签名证书，且内容与签名相符
 */
final class PluginSignCheck {

	private PluginSignCheck() {
	}

	@SuppressWarnings("deprecation")
	static boolean checkJarSign(Context context, String path) {
		try (JarFile jar = new JarFile(path, true)) {
			Signature[] appSignatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (appSignatures == null || appSignatures.length == 0) {
				return false;
			}
			// Stays false for an archive with no files outside META-INF, so an empty package is
			// rejected.
			boolean signed = false;
			byte[] buffer = new byte[8192];
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				JarEntry entry = entries.nextElement();
				// META-INF holds the signature files themselves, and neither they nor directories
				// carry certificates of their own.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// 读完内容后才会校验并给出证书；内容被改动时抛出 SecurityException
				try (InputStream in = jar.getInputStream(entry)) {
					while (in.read(buffer) != -1) {
					}
				}
				if (!matches(entry.getCertificates(), appSignatures)) {
					return false;
				}
				signed = true;
			}
			return signed;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean matches(Certificate[] certificates, Signature[] appSignatures) throws Exception {
		if (certificates == null) {
			return false;
		}
		for (Certificate certificate : certificates) {
			for (Signature signature : appSignatures) {
				// An entry matches when any one of its certificates has the same encoded bytes as
				// any signature of the installed app.
				if (Arrays.equals(certificate.getEncoded(), signature.toByteArray())) {
					return true;
				}
			}
		}
		return false;
	}
}
