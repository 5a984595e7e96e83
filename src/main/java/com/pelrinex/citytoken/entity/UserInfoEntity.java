/*
 * In-memory user profile holding identity data (user ID, account and login names, ID card number),
 * contact details, employer and position, avatar URL, fund and medical amounts, points, and
 * authentication and authorization markers. All 16 fields are Strings initialized to "", so
 * getters return empty text rather than null unless a setter was given null. It has no persistence
 * annotation and, unlike several neighbouring entities, does not implement Serializable.
 */
package com.pelrinex.citytoken.entity;

/**
 * 
 * 用户信息
 */
public class UserInfoEntity{

	private String userId = "";//用户id
	
	private String name = "";//账户名称
	
	private String loginName = "";//登录名
	
	private String companyName = "";//公司名称
	
	private String zhiwei = "";//职位
	
	private String imageUrl = "";//头像url
	
	/**
	 * Fund and medical amounts are text; arithmetic on them needs parsing, and the "" default is
	 * not a number.
	 */
	private String gongjijin = "";//公积金
	
	private String medical = "";//医保金额
	
	private String sfzh = "";//身份证号码
	
	private String liveAddress = "";//居住地址
	
	private String email = "";//邮箱
	
	/**
	 * hasCredit, rzfs and isAuthority are free-form markers; "" means unset and equals no yes or
	 * no value that callers store.
	 */
	private String hasCredit = "";//是否认证
	
	/**
	 * Points are also a String, so comparisons between users are lexical unless the values are
	 * parsed first.
	 */
	private String point = "";//积分
	
	private String rzfs = "";//实名制认证方式
	
	private String telephone = "";//电话号码

	private String isAuthority = "";//是否有授权
	
	public String getRzfs() {
		return rzfs;
	}

	public void setRzfs(String rzfs) {
		this.rzfs = rzfs;
	}

	public String getIsAuthority() {
		return isAuthority;
	}

	public void setIsAuthority(String isAuthority) {
		this.isAuthority = isAuthority;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getZhiwei() {
		return zhiwei;
	}

	public void setZhiwei(String zhiwei) {
		this.zhiwei = zhiwei;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getGongjijin() {
		return gongjijin;
	}

	public void setGongjijin(String gongjijin) {
		this.gongjijin = gongjijin;
	}

	public String getMedical() {
		return medical;
	}

	public void setMedical(String medical) {
		this.medical = medical;
	}

	public String getSfzh() {
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	public String getLiveAddress() {
		return liveAddress;
	}

	public void setLiveAddress(String liveAddress) {
		this.liveAddress = liveAddress;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getHasCredit() {
		return hasCredit;
	}

	public void setHasCredit(String hasCredit) {
		this.hasCredit = hasCredit;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
	
	
}
