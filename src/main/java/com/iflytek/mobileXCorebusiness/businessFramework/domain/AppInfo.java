/*
 * Database entity for the MOBILE_APP table, keyed by the string id column. Every other column,
 * including the install and store flags and the sort order, is kept as text.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.domain;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 应用
 */
@Entity(table = "MOBILE_APP")
public class AppInfo {
	@Column(pk = true)
	private String id;
	/** 应用编号 */
	@Column
	private String appId;
	/** 应用类型，如 NATIVE、URL */
	@Column
	private String appType;
	/** 是否安装 */
	@Column
	private String isInstall;
	/** 是否在服务仓库中 */
	@Column
	private String isInStore;
	/** 排序 */
	@Column
	private String sort;

	public String getId() {
		return id;
	}
}
