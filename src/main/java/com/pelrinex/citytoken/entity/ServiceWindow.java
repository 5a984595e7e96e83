/*
 * Persistable record of one service window, mapped through the @Entity annotation to the
 * CITYTOKEN_SERVICEWIDOW table with one column per @Column field. Besides the window's profile
 * (name, pinyin, type, introduction, image path, email, phone, QQ, top flag), it stores a login
 * user ID with a message title, push time and unread count. Every String field starts as "", so a
 * new instance reads back empty text rather than null; only id starts null.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 
 * 服务窗
 */
@Entity(table = "CITYTOKEN_SERVICEWIDOW")
public class ServiceWindow {
	/**
	 * auto = true marks the key as generated by the persistence layer, so a freshly built object
	 * holds null here.
	 */
	@Column(pk = true,auto = true)
	private Long id;//主健

	@Column
	private String swId = "";//服务窗ID
	
	@Column
	private String fwcName = "";//服务窗名称
	
	@Column
	private String pingyin = "";//拼音

	@Column
	private String fwcType = "";//服务窗的类型
	
	@Column
	private String introduction = "";//简介
	
	@Column
	private String imgPath = "";//图片路径
	
	@Column
	private String linkmanEmail = "";//邮箱地址
	
	@Column
	private String serviceTel = "";//服务电话
	
	@Column
	private String serviceQq = "";//QQ号码
	
	/**
	 * The top flag is text, and its "" default is a separate state from whatever flag value
	 * callers store.
	 */
	@Column
	private String topFlag = "";//置顶标识

	@Column
	private String userId = "";//登陆用户ID
	
	@Column
	private String msgTitle = "";//消息标题
	
	@Column
	private String msgPushTime = "";//消息推送时间
	
	/**
	 * The unread count is a String, so reading it as a number needs parsing, and Integer.parseInt
	 * on the "" default throws NumberFormatException.
	 */
	@Column
	private String unReadNum = "";//未读消息数量

	public String getSwId() {
		return swId;
	}

	public void setSwId(String swId) {
		this.swId = swId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFwcName() {
		return fwcName;
	}

	public void setFwcName(String fwcName) {
		this.fwcName = fwcName;
	}

	public String getPingyin() {
		return pingyin;
	}

	public void setPingyin(String pingyin) {
		this.pingyin = pingyin;
	}

	public String getFwcType() {
		return fwcType;
	}

	public void setFwcType(String fwcType) {
		this.fwcType = fwcType;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getLinkmanEmail() {
		return linkmanEmail;
	}

	public void setLinkmanEmail(String linkmanEmail) {
		this.linkmanEmail = linkmanEmail;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getServiceQq() {
		return serviceQq;
	}

	public void setServiceQq(String serviceQq) {
		this.serviceQq = serviceQq;
	}

	public String getTopFlag() {
		return topFlag;
	}

	public void setTopFlag(String topFlag) {
		this.topFlag = topFlag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgPushTime() {
		return msgPushTime;
	}

	public void setMsgPushTime(String msgPushTime) {
		this.msgPushTime = msgPushTime;
	}

	public String getUnReadNum() {
		return unReadNum;
	}

	public void setUnReadNum(String unReadNum) {
		this.unReadNum = unReadNum;
	}
	
}
