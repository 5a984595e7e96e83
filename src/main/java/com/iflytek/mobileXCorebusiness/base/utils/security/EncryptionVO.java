/*
 * Pairs the sealed session key with the sealed content, both as Base64 text; EncryptionService
 * fills it and Gson reads and writes it.
 */
package com.iflytek.mobileXCorebusiness.base.utils.security;

/**
 * 加密报文：key 为加密后的会话密钥，data 为会话密钥加密后的内容（均为 Base64）
 */
public class EncryptionVO {
	private String key;
	private String data;

	public EncryptionVO() {

	}

	public EncryptionVO(String key, String data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public String getData() {
		return data;
	}
}
