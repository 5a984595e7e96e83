/*
 * Hashes the UTF-8 bytes of a string with a named MessageDigest algorithm and returns lowercase
 * hex, e.g. 40 characters for SHA-1's 20 bytes.
 */
package com.pelrinex.citytoken.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要算法（SHA-1、MD5 等），结果为小写十六进制
 */
public class HashUtil {

	public static String hash(String text, String algorithm) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return HexUtils.bytesToHex(md.digest(text.getBytes("UTF-8"))).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
