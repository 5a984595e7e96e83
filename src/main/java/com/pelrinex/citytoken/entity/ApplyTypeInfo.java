/*
 * Holds one category of applications: its name, its state text and the ApplyInfo entries filed
 * under it, all serializable so the whole group can be passed as one object.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类型信息 包括 类型名 类型中的申办列表
 */
public class ApplyTypeInfo implements Serializable{
	private String typeName="";
	private String typeState="";
	/**
	 * Starts as an empty list rather than null, so callers can iterate or add at once; setApplys
	 * replaces the reference with whatever it is given.
	 */
	private ArrayList<ApplyInfo> applys=new ArrayList<ApplyInfo>();
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public ArrayList<ApplyInfo> getApplys() {
		return applys;
	}
	public void setApplys(ArrayList<ApplyInfo> applys) {
		this.applys = applys;
	}
	public String getTypeState() {
		return typeState;
	}
	public void setTypeState(String typeState) {
		this.typeState = typeState;
	}
}
