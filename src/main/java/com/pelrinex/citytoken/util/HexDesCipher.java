/*
 * Encrypts text with DES under a fixed class-level key and writes the ciphertext as uppercase
 * hexadecimal, two characters per byte. decryptHex reverses this by parsing each hex pair back
 * into a byte. Both methods use the provider's default DES transformation, so they must run on the
 * same provider setup. Cipher exceptions propagate to the caller.
 */
package com.pelrinex.citytoken.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class HexDesCipher {

	/**
	 * The bytes of this string in the platform charset form the key, and DESKeySpec uses only the
	 * first eight.
	 */
	private static final String secretKey = "REPLACE_WITH_DES_KEY";


	/**
	 * 加密，结果为大写十六进制字符串
	 */

	public static String encryptHex(String text) throws InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		StringBuffer hex = new StringBuffer();
		byte[] bytes = text.getBytes();

		DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
		SecretKeyFactory keyFactory = null;
		Cipher cipher = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKeySpec));
		byte[] cipherBytes = cipher.doFinal(bytes);

		for (int i = 0; i < cipherBytes.length; i++) {

			// Masking with 0xff clears the sign extension, so byte -1 becomes "ff" rather than
			// eight hex digits, and 0x0a is padded to "0a".
			String hexByte = Integer.toHexString(0xff & cipherBytes[i]);
			if (hexByte.length() == 1) {
				hex.append("0" + hexByte);
			} else {
				hex.append(hexByte);
			}
		}

		return hex.toString().toUpperCase();
	}


	/**
	 * 解密十六进制字符串
	 */

	public static String decryptHex(String text) throws InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
		SecretKeyFactory keyFactory = null;
		Cipher cipher = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			cipher = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec));

		// Input is expected to have even length. An odd length makes the last substring call run
		// past the end, and mixed-case hex is accepted by parseInt.
		byte[] cipherBytes = new byte[text.length() / 2];
		for (int i = 0; i < text.length(); i += 2) {
			cipherBytes[i / 2] = (byte) Integer.parseInt(text.substring(i, i + 2), 16);
		}

		// The plaintext is decoded with the platform charset, matching encryptHex's getBytes.
		return new String(cipher.doFinal(cipherBytes));
	}
	
}
