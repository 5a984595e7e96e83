/*
 * Maps one stored message of the CITYTOKEN_SERVICEWINDOWMESSAGE table: message id, window id, user
 * id, template code, title, content, push time, status, read type and read flag, all strings
 * defaulting to "". The auto key id is a Long and stays null until it is set.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 服务窗消息
 */
@Entity(table = "CITYTOKEN_SERVICEWINDOWMESSAGE")
public class ServiceWindowMessage {
	@Column(pk = true, auto = true)
	private Long id;
	/**
	 * msgId is a string column separate from the numeric key id, so the two identifiers are not
	 * interchangeable.
	 */
	@Column
	private String msgId = "";
	@Column
	private String fwcId = "";
	@Column
	private String userId = "";
	@Column
	private String templeteCode = "";
	@Column
	private String title = "";
	@Column
	private String msgContent = "";
	@Column
	private String pushTime = "";
	@Column
	private String status = "";
	@Column
	private String readType = "";
	/**
	 * readType and readFlag are independent strings; nothing here derives one from the other or
	 * from status.
	 */
	@Column
	private String readFlag = "";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setFwcId(String fwcId) {
		this.fwcId = fwcId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTempleteCode(String templeteCode) {
		this.templeteCode = templeteCode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setReadType(String readType) {
		this.readType = readType;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}
}
