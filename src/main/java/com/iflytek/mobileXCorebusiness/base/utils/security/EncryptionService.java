/*
 * encrypt and decrypt each call seal or open twice: first for the session key, then for the
 * content. Both helpers share one layout, the Base64 of a 12-byte random IV followed by the GCM
 * ciphertext and its 16-byte tag. Each encrypt draws a new key, so sealing the same text twice
 * gives different output.
 */
package com.iflytek.mobileXCorebusiness.base.utils.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密。每个报文使用新生成的 AES-256 会话密钥做 AES/GCM 加密（data），
 * 会话密钥再用客户端与服务端共有的传输密钥做 AES/GCM 加密后放在 key 中，
 * 收方先解出会话密钥再解出内容。密文被改动或密钥不符时 GCM 校验失败，decrypt 抛出异常。
 */
public final class EncryptionService {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	/** 双方共有的传输密钥（由约定口令经 SHA-256 得到） */
	private static final SecretKey TRANSPORT_KEY = new SecretKeySpec(sha256("mobileX-transport-key-v1"), "AES");
	private static final SecureRandom RANDOM = new SecureRandom();

	private EncryptionService() {
	}

	/**
	 * 加密明文，返回会话密钥与密文
	 */
	public static EncryptionVO encrypt(String data, Context context) {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			// The shared SecureRandom seeds the key. Its 32 encoded bytes seal to 12 + 32 + 16 =
			// 60 bytes, which is 80 Base64 characters.
			generator.init(256, RANDOM);
			SecretKey sessionKey = generator.generateKey();
			String key = seal(TRANSPORT_KEY, sessionKey.getEncoded());
			// A null data throws NullPointerException here, and that exception is not wrapped.
			String body = seal(sessionKey, data.getBytes(StandardCharsets.UTF_8));
			return new EncryptionVO(key, body);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * 解密报文；报文不完整、被改动或不是本方案加密时抛出 IllegalArgumentException
	 */
	public static String decrypt(EncryptionVO vo, Context context) {
		if (vo == null || vo.getKey() == null || vo.getData() == null) {
			throw new IllegalArgumentException("no encrypted content");
		}
		try {
			// Bad Base64, input too short or a failed GCM tag check (tampering, wrong key) all
			// come out as IllegalArgumentException from the catch below.
			SecretKey sessionKey = new SecretKeySpec(open(TRANSPORT_KEY, vo.getKey()), "AES");
			return new String(open(sessionKey, vo.getData()), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalArgumentException("content cannot be decrypted", e);
		}
	}

	private static String seal(SecretKey key, byte[] plain) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV is drawn on every call because GCM must never reuse an IV with the same key;
		// the receiver reads it back from the first 12 bytes.
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(plain);
		// For a 5-byte message, the 5 ciphertext bytes plus the 16 tag bytes make 21, and the IV
		// brings it to 33 bytes, or 44 Base64 characters.
		byte[] out = new byte[IV_LENGTH + sealed.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	private static byte[] open(SecretKey key, String text) throws GeneralSecurityException {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("content too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The IV is the first 12 bytes. The rest, ciphertext plus tag, is decrypted and verified
		// in one doFinal.
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
	}

	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
