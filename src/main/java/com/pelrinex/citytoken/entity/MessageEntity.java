/*
 * Holds one of the user's messages: id, title, description, type, date and a read flag, all as
 * strings. msgType has a setter but no getter here. isRead is stored as text rather than a
 * boolean, and every field defaults to empty.
 */
package com.pelrinex.citytoken.entity;

/**
 * 我的消息
 */
public class MessageEntity {
	private String msgId = "";
	private String msgTitle = "";
	private String msgDesc = "";
	private String msgType = "";
	private String msgDate = "";
	private String isRead = "";

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgDesc() {
		return msgDesc;
	}

	public void setMsgDesc(String msgDesc) {
		this.msgDesc = msgDesc;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
