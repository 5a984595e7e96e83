/*
 * Database entity for the MOBILE_PAGE table; getPageId returns the primary key column id, and ort
 * holds the sort value.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.domain;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 页面
 */
@Entity(table = "MOBILE_PAGE")
public class PageInfo {
	/** 页面编号 */
	@Column(pk = true)
	private String id;
	/** 排序 */
	@Column
	private String ort;

	public String getPageId() {
		return id;
	}
}
