/*
 * Describes one message category and also maps to the MOBILE_MESSAGE table. Only id and msgList
 * are @Column fields, so the category fields below live in memory and are never persisted. Loading
 * the stored row brings back only msgList, with the other fields at their empty defaults.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 消息分类（整张列表以 msgList 存一行）
 */
@Entity(table = "MOBILE_MESSAGE")
public class MessageClassifyEntity {
	/**
	 * Null until stored; auto = true leaves the value to the database layer.
	 */
	@Column(pk = true, auto = true)
	private Long id;
	@Column
	private String msgList = "";
	/**
	 * No field from here on is a column. mid, enterpriseName and subTitle can be set but not read
	 * through this class.
	 */
	private String mid = "";
	private String fwcName = "";
	private String enterpriseName = "";
	private String title = "";
	private String subTitle = "";
	private String time = "";
	private String noReadCount = "";
	private String imageUrl = "";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsgList() {
		return msgList;
	}

	public void setMsgList(String msgList) {
		this.msgList = msgList;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getFwcName() {
		return fwcName;
	}

	public void setFwcName(String fwcName) {
		this.fwcName = fwcName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNoReadCount() {
		return noReadCount;
	}

	public void setNoReadCount(String noReadCount) {
		this.noReadCount = noReadCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
