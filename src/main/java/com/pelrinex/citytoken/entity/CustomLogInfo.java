/*
 * Builds one access-log record describing who opened which screen, on which device and when.
 * ItemSet fills every field in one call from the application object, a DeviceUtil instance, the
 * screen class and a package prefix; the getters and setters only move single strings. Until
 * ItemSet runs, each field is "" apart from ProductCode.
 */
package com.pelrinex.citytoken.entity;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.DateUtils;
import com.pelrinex.citytoken.util.DeviceUtil;

import java.io.Serializable;
import java.util.UUID;

public class CustomLogInfo implements Serializable{
	private String Id="";//string  唯一编号
	private String UserId="";//string 登录用户名
	private String Ip=""  ;//string 用户IP
	private String TokenID=""  ;//string 用户token
	private String PhysicalPath=""  ;//string 物理路径
	private String MobilePhoneBrand="";//string 手机型号
	private String OperationSystem="";//string 操作系统
	private String ProductVersion="";//string 城市服务版本
	/**
	 * Defaults to "0400", and ItemSet writes the same value again, so a record carries that code
	 * unless the setter is called afterwards.
	 */
	private String ProductCode="0400";//string 产品Code
	private String AccessTime="";//datetime 创建时间
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getIp() {
		return Ip;
	}
	public void setIp(String ip) {
		Ip = ip;
	}
	public String getTokenID() {
		return TokenID;
	}
	public void setTokenID(String tokenID) {
		TokenID = tokenID;
	}
	public String getPhysicalPath() {
		return PhysicalPath;
	}
	public void setPhysicalPath(String physicalPath) {
		PhysicalPath = physicalPath;
	}
	public String getMobilePhoneBrand() {
		return MobilePhoneBrand;
	}
	public void setMobilePhoneBrand(String mobilePhoneBrand) {
		MobilePhoneBrand = mobilePhoneBrand;
	}
	public String getOperationSystem() {
		return OperationSystem;
	}
	public void setOperationSystem(String operationSystem) {
		OperationSystem = operationSystem;
	}
	public String getProductVersion() {
		return ProductVersion;
	}
	public void setProductVersion(String productVersion) {
		ProductVersion = productVersion;
	}
	public String getProductCode() {
		return ProductCode;
	}
	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}
	public String getAccessTime() {
		return AccessTime;
	}
	public void setAccessTime(String accessTime) {
		AccessTime = accessTime;
	}
	
	/**
	 * Dereferences cItookenApplication, util and cls directly, so each must be non-null; a null
	 * packageurl is joined as the text "null".
	 */
	public void ItemSet(CityTokenApplication cItookenApplication,DeviceUtil util,Class cls,Context context,String packageurl){
		// Draws a fresh random UUID on each call, so calling ItemSet twice on one object gives it
		// a new Id.
		setId(UUID.randomUUID().toString());
		setUserId(cItookenApplication.getLoginUserId());
		setIp(DeviceUtil.getLocalIpAddress());
		setTokenID(DeviceUtil.getDeviceId2(context));
		// The prefix is joined straight onto the class's full name: "app/" with class
		// com.example.Main gives "app/com.example.Main", with no separator added.
		setPhysicalPath(packageurl+cls.getName());//加包名
		setMobilePhoneBrand(util.getModel());
		setOperationSystem("android_"+util.getOsVersion());
		// The pattern has no seconds field, so two records made in the same minute carry the same
		// AccessTime.
		setAccessTime(DateUtils.formatNow("yyyy-MM-dd HH:mm"));
		setProductVersion(util.getVersionName());
		setProductCode("0400");
	}
}
