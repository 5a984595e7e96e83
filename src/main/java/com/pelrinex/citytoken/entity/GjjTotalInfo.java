/*
 * Groups GjjInfo entries under a title. Unlike the title, the list starts null, so check it before
 * use.
 */
package com.pelrinex.citytoken.entity;

import java.util.ArrayList;

/**
 * 公积金业务分组
 */
public class GjjTotalInfo {
	private String title = "";
	private ArrayList<GjjInfo> gjjList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<GjjInfo> getGjjList() {
		return gjjList;
	}

	public void setGjjList(ArrayList<GjjInfo> gjjList) {
		this.gjjList = gjjList;
	}
}
