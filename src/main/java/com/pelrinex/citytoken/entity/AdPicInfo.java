/*
 * Holds one popup advert parsed by fastjson: an id, the image address and the address opened on
 * tap. Each field defaults to an empty string rather than null.
 */
package com.pelrinex.citytoken.entity;

/**
 * 首页活动弹窗广告（fastjson 解析）
 */
public class AdPicInfo {
	private String id = "";
	private String img = "";// 图片地址
	private String url = "";// 点击跳转地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
