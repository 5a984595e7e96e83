/*
 * Serializable description of one service entry: its full and short names, guide, custom and icon
 * URLs, an affair id and a state. Every field is a String that starts null, and there is no logic
 * beyond getters and setters.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

public class GjjInfo implements Serializable{
    private String serviceName;
	private String shortName;
	/**
	 * The three URLs below are stored as given, with no check that they are well formed or
	 * non-empty.
	 */
	private String guideUrl;
	private String customUrl;
	private String iconUrl;
	private String affairId;
	/**
	 * The state is free text; the setter accepts any value, so readers must compare against the
	 * exact strings writers use.
	 */
	private String serviceState;
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getGuideUrl() {
		return guideUrl;
	}
	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}
	public String getCustomUrl() {
		return customUrl;
	}
	public void setCustomUrl(String customUrl) {
		this.customUrl = customUrl;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getAffairId() {
		return affairId;
	}
	public void setAffairId(String affairId) {
		this.affairId = affairId;
	}
	public String getServiceState() {
		return serviceState;
	}
	public void setServiceState(String serviceState) {
		this.serviceState = serviceState;
	}
	
}
