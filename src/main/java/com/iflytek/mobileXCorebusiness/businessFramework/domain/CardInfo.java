/*
 * Database entity for the MOBILE_CARD table, keyed by cardId and tied to a page through pageId.
 * Flags and sort order are kept as strings, and only the key has a getter.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.domain;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 页面卡片
 */
@Entity(table = "MOBILE_CARD")
public class CardInfo {
	@Column(pk = true)
	private String cardId;
	/** 所属页面 */
	@Column
	private String pageId;
	/** 卡片类型 */
	@Column
	private String cardType;
	/** 是否已添加 */
	@Column
	private String isAdd;
	/** 是否允许用户配置 */
	@Column
	private String isUserConfigure;
	/** 排序 */
	@Column
	private String cardSort;

	public String getCardId() {
		return cardId;
	}
}
