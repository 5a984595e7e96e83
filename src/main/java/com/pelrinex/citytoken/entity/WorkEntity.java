/*
 * One work item as strings: id, name, status, a link address, a separate apply link address, an
 * image, a real-name flag and event parameters, each defaulting to "".
 */
package com.pelrinex.citytoken.entity;

/**
 * 办事事项
 */
public class WorkEntity {
	private String id = "";
	private String name = "";
	private String status = "";
	private String linkUrl = "";
	private String applyLinkUrl = "";
	private String appImg = "";
	/**
	 * Kept as text and never interpreted here, so any test of its value happens in the callers.
	 */
	private String isRealName = "";
	/**
	 * Holds all the parameters in one string; any splitting or parsing happens outside this class.
	 */
	private String eventParames = "";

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getApplyLinkUrl() {
		return applyLinkUrl;
	}

	public void setApplyLinkUrl(String applyLinkUrl) {
		this.applyLinkUrl = applyLinkUrl;
	}

	public String getAppImg() {
		return appImg;
	}

	public void setAppImg(String appImg) {
		this.appImg = appImg;
	}

	public String getIsRealName() {
		return isRealName;
	}

	public void setIsRealName(String isRealName) {
		this.isRealName = isRealName;
	}

	public String getEventParames() {
		return eventParames;
	}

	public void setEventParames(String eventParames) {
		this.eventParames = eventParames;
	}
}
