/*
 * Stores one logged-in account in the CITYTOKEN_ACCOUNT table: a generated id plus user id, login
 * name and modification time. Only id and userId can be read back here.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 本地保存的登录账号
 */
@Entity(table = "CITYTOKEN_ACCOUNT")
public class Account {
	@Column(pk = true, auto = true)
	private Long id;
	@Column
	private String userId = "";// 用户ID
	@Column
	private String loginName = "";// 登录名
	@Column
	private String xgsj = "";// 修改时间

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}
}
