/*
 * Has getters only, so its fields stay empty unless something fills them by reflection, as JSON
 * parsers do.
 */
package com.pelrinex.citytoken.entity;

/**
 * 家庭户号
 */
public class FamilyNoEntity {
	private String type = "";
	private String typeName = "";
	private String remark = "";

	public String getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getRemark() {
		return remark;
	}
}
