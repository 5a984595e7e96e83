/*
 * Carries the parameters for a home-page jump: ids, jump mode, target and banner addresses, view
 * type, origin and share text. jumpMode, url, bannerUrl and viewType have setters but no getters
 * in this class. id, abilityId, fromType and the two share fields can be read back. Every field
 * defaults to an empty string, so unset values read as "" rather than null.
 */
package com.pelrinex.citytoken.entity;

/**
 * 首页跳转参数
 */
public class HomeV3JumpEntity {
	private String id = "";
	private String abilityId = "";
	private String jumpMode = "";
	private String url = "";
	private String bannerUrl = "";
	private String viewType = "";
	private String fromType = "";
	private String shareTitle = "";
	private String shareDescription = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(String abilityId) {
		this.abilityId = abilityId;
	}

	public void setJumpMode(String jumpMode) {
		this.jumpMode = jumpMode;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareDescription() {
		return shareDescription;
	}

	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}
}
