/*
 * A category of work items: id, name and number strings, plus the list of WorkEntity items that
 * belong to it.
 */
package com.pelrinex.citytoken.entity;

import java.util.ArrayList;

/**
 * 办事事项分类
 */
public class WorkCategoryEntity {
	private String id = "";
	private String name = "";
	private String number = "";
	/**
	 * Unlike the string fields, workList has no default and is null until setWorkList runs. The
	 * getter returns the stored list itself, so changes made to it show up here.
	 */
	private ArrayList<WorkEntity> workList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public ArrayList<WorkEntity> getWorkList() {
		return workList;
	}

	public void setWorkList(ArrayList<WorkEntity> workList) {
		this.workList = workList;
	}
}
