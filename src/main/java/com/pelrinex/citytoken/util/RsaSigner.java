/*
 * Signs the UTF-8 bytes of content with SHA1withRSA using a Base64 PKCS8 private key and returns
 * the signature in Base64.
 */
package com.pelrinex.citytoken.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名（SHA1WithRSA），私钥为 Base64 编码的 PKCS8，签名结果为 Base64；签名失败返回 null
 */
public class RsaSigner {

	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64Codec.encode(signature.sign());
		} catch (Exception e) {
			Logger.log("RsaSigner", "sign failed: " + e);
			return null;
		}
	}
}
