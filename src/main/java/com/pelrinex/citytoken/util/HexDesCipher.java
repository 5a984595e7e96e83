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

	private static final String secretKey = "REPLACE_WITH_DES_KEY";


	/**
	 * 加密，结果为大写十六进制字符串
	 */

	public static String encryptHex(String context) throws InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		StringBuffer c = new StringBuffer();
		byte[] bytes = context.getBytes();

		DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
		SecretKeyFactory keyFactory = null;
		Cipher cip = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			cip = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		cip.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKeySpec));
		byte[] cipherBytes = cip.doFinal(bytes);

		for (int i = 0; i < cipherBytes.length; i++) {

			String plainText = Integer.toHexString(0xff & cipherBytes[i]);
			if (plainText.length() == 1) {
				c.append("0" + plainText);
			} else {
				c.append(plainText);
			}
		}

		return c.toString().toUpperCase();
	}


	/**
	 * 解密十六进制字符串
	 */

	public static String decryptHex(String context) throws InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {

		DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
		SecretKeyFactory keyFactory = null;
		Cipher cip = null;
		try {
			keyFactory = SecretKeyFactory.getInstance("DES");
			cip = Cipher.getInstance("DES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		cip.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKeySpec));

		byte[] context_bytes = new byte[context.length() / 2];
		for (int i = 0; i < context.length(); i += 2) {
			context_bytes[i / 2] = (byte) Integer.parseInt(context.substring(i, i + 2), 16);
		}

		return new String(cip.doFinal(context_bytes));
	}
	
}
