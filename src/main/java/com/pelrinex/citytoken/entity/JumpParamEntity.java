/*
 * Holds one name/value pair for a jump. It is Serializable with a fixed version id, so pairs can
 * travel as serialized objects.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

/**
 * 跳转参数
 */
public class JumpParamEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String paramName = "";
	private String paramValue = "";

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
