/*
 * Turns bytes into uppercase hex, two characters per byte.
 */
package com.pelrinex.citytoken.util;

/**
 * 字节与十六进制字符串转换
 */
public class HexUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** 大写十六进制 */
	public static String bytesToHex(byte[] bytes) {
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xF drops sign extension: byte -1 gives index 15 twice, so "FF".
			out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
			out[i * 2 + 1] = HEX[bytes[i] & 0xF];
		}
		return new String(out);
	}
}
