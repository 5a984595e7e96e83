/*
 * Describes one certificate entry with string identifiers, a content code and name and a cache
 * marker, plus a checked flag for selection in a list. Being Serializable, it can be put into an
 * Intent or Bundle.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 一证通办证照
 */
public class OneCardCertificatesEntity implements Serializable {
	/**
	 * Fixed serialization version: changing the fields without changing this number can break
	 * reading back copies serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid = "";
	private String code = "";
	private String contentCode = "";
	private String contentName = "";
	private String hasCache = "";
	/**
	 * checked is the only non-string field; it starts false and nothing here ties it to hasCache.
	 */
	private boolean checked;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContentCode() {
		return contentCode;
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getHasCache() {
		return hasCache;
	}

	public void setHasCache(String hasCache) {
		this.hasCache = hasCache;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
