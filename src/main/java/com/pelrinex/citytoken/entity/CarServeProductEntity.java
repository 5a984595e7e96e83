/*
 * Plain holder for one service product offered by a service agent: its name, type id, image and
 * two prices, each a String that starts null. There is no logic; callers parse prices and resolve
 * ids themselves.
 */
package com.pelrinex.citytoken.entity;

public  class CarServeProductEntity {
	private String id;
	/**
	 * Refers to the agent by id only; no agent object is loaded or checked here.
	 */
	private String serviceAgentId;
	private String projectName;
	/**
	 * Prices are text, so compared as strings "9.9" sorts after "10"; convert both to numbers
	 * before comparing.
	 */
	private String marketPrice;
	private String cityTokenPrice;
	private String projectTypeId;
	private String productImage;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getServiceAgentId() {
		return serviceAgentId;
	}
	public void setServiceAgentId(String serviceAgentId) {
		this.serviceAgentId = serviceAgentId;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}
	public String getCityTokenPrice() {
		return cityTokenPrice;
	}
	public void setCityTokenPrice(String cityTokenPrice) {
		this.cityTokenPrice = cityTokenPrice;
	}
	public String getProjectTypeId() {
		return projectTypeId;
	}
	public void setProjectTypeId(String projectTypeId) {
		this.projectTypeId = projectTypeId;
	}
	public String getProductImage() {
		return productImage;
	}
	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}
   
}
