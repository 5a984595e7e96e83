/*
 * A guide category as a type id and a type name, both strings that start empty, so neither getter
 * yields null unless null is set.
 */
package com.pelrinex.citytoken.entity;

/**
 * 办事指南分类
 */
public class WorkKnowTypeEntity {
	private String typeId = "";
	private String typeName = "";

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
