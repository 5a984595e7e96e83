/*
 * Maps one row of the MOBILE_APPS table through the framework's @Entity and @Column annotations,
 * one column per field. Every column is a String, including the flag-like values isNew, isInstall
 * and isInStore and the sort order, so any number or yes/no meaning has to be parsed by the
 * caller. The class holds no logic; each getter and setter just reads or writes one field.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/***
 * 应用信息
 */

@Entity(table="MOBILE_APPS")
public class AppsInfo {
	/**
	 * Marked as the primary key but, unlike the key in CarInfo, without auto, and the field starts
	 * null.
	 */
	@Column(pk=true)
	private String id;
	/**应用编号**/
	@Column
	private String appId;
	/**应用类型**/
	@Column
	private String appType;
	/**应用名称**/
	@Column
	private String appName;
	/**应用图片**/
	@Column
	private String appImg;
	/**应用地址**/
	@Column
	private String appUrl;
	/**应用下载地址**/
	@Column
	private String appDLUrl;
	/**应用版本**/
	@Column
	private String appVersion;
	/**应用是否是最新版本**/
	@Column
	private String isNew;
	/**应用更新时间**/
	@Column
	private String updataTime;
	/**应用功能描述**/
	@Column
	private String description;
	/**是否安装**/
	@Column
	private String isInstall;
	/**排序**/
	@Column
	private String sort;
	/**是否在服务仓库中*/
	@Column
	private String isInStore;
	/**资源文件目录名**/
	@Column
	private String resName;
	/**应用包名**/
	@Column
	private String appPackage;
	/**卡片编号**/
	@Column
	private String cardId;
	/**页编号**/
	@Column
	private String pageId;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * appId is a separate column from the key id; nothing here ties the two together or keeps
	 * appId unique.
	 */
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppImg() {
		return appImg;
	}
	public void setAppImg(String appImg) {
		this.appImg = appImg;
	}
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getAppDLUrl() {
		return appDLUrl;
	}
	public void setAppDLUrl(String appDLUrl) {
		this.appDLUrl = appDLUrl;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	/**
	 * A String, not a boolean; the setter stores any text, so callers must agree on the values
	 * they compare against.
	 */
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	/**
	 * Kept as plain text with no format enforced here, so ordering by it only works if every
	 * writer uses the same layout.
	 */
	public String getUpdataTime() {
		return updataTime;
	}
	public void setUpdataTime(String updataTime) {
		this.updataTime = updataTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getIsInstall() {
		return isInstall;
	}
	public void setIsInstall(String isInstall) {
		this.isInstall = isInstall;
	}
	/**
	 * The order value is text; compared as strings "10" comes before "9", so parse it to a number
	 * before sorting numerically.
	 */
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getIsInStore() {
		return isInStore;
	}
	public void setIsInStore(String isInStore) {
		this.isInStore = isInStore;
	}
	public String getResName() {
		return resName;
	}
	public void setResName(String resName) {
		this.resName = resName;
	}
	public String getAppPackage() {
		return appPackage;
	}
	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}
	public String getCardId() {
		return cardId;
	}
	public void setCardId(String cardId) {
		this.cardId = cardId;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
}
