/*
 * Encrypts UTF-8 text with DES/ECB/PKCS5Padding; output is padded to a multiple of 8 bytes, so 5
 * input bytes give 8 and 8 give 16.
 */
package com.pelrinex.citytoken.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密，返回密文字节
 */
public class CryptoUtil {

	public static byte[] encrypt(String data, String key) {
		try {
			// DESKeySpec uses the first 8 key bytes and fails on fewer; any failure becomes an
			// IllegalStateException.
			DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(AppConstants.ALGORITHM_DES).generateSecret(keySpec));
			return cipher.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
