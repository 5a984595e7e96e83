/*
 * Encrypts and decrypts strings with DES in ECB mode and PKCS5 padding, carrying the ciphertext as
 * standard Base64 text. The public methods return "" for blank data, and they print and swallow
 * cipher exceptions, also yielding "". Key and text bytes use the platform default charset, so
 * both sides must share it.
 */
package com.pelrinex.citytoken.util;

import android.annotation.SuppressLint;

import com.iflytek.android.framework.util.StringUtils;

import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 字符串DES加解密
 */
public class DesStringCipher {

	/**
	 * 加密
	 */
	public static String encrypt(String data, String key) {
		String encryptedString = "";
		if(StringUtils.isBlank(data)){
			return "";
		}
		byte[] retByte = null;
		try {
			// DESKeySpec reads the first eight key bytes and throws for fewer; that exception is
			// caught here and leaves the result empty.
			retByte = encryptBytes(data.getBytes(), key.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (retByte != null) {
			encryptedString = Base64.getEncoder().encodeToString(retByte);
		}
		return encryptedString;
	}

	/**
	 * 解密
	 */
	public static String decrypt(String data, String key) {
		if(StringUtils.isBlank(data)){
			return "";
		}
		// Base64 decoding sits outside the try block, so malformed Base64 input throws to the
		// caller instead of returning "".
		byte[] encryptdData = Base64.getDecoder().decode(data);
		byte[] retByte = null;
		try {
			retByte = decryptBytes(encryptdData, key.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retByte != null ? new String(retByte) : "";
	}

	@SuppressLint("TrulyRandom")
	private static byte[] encryptBytes(byte[] data, byte[] key) throws Exception {
		SecureRandom secureRandom = new SecureRandom();
		DESKeySpec desKeySpec = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(AppConstants.ALGORITHM_DES);
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		// ECB with PKCS5 padding pads the input to a multiple of the 8-byte block, so a 5-byte
		// input yields 8 bytes of ciphertext.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, secureRandom);
		return cipher.doFinal(data);
	}

	private static byte[] decryptBytes(byte[] src, byte[] key) throws Exception {
		SecureRandom secureRandom = new SecureRandom();
		DESKeySpec desKeySpec = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(AppConstants.ALGORITHM_DES);
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, secureRandom);
		return cipher.doFinal(src);
	}
}
