/*
 * Persistable per-user record mapped to the CITYTOKEN_ShoushipassInfo table. It holds a user ID
 * and mobile phone, a stored gesture password, two verification flags, an error counter with the
 * time of the last error, and an open/closed switch. It has only getters and setters.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 用户、通行码、旧密码 实体类
 *
 */
@Entity(table = "CITYTOKEN_ShoushipassInfo")
public class ShoushipassInfo {
	@Column(auto = true,pk = true)
	private Long id; //主键id
	
	/**
	 * userId, mobliePhone and shoushipass have no initializer and stay null until set, unlike the
	 * flag and counter fields below.
	 */
	@Column
	private String userId;
	
	@Column
	private String mobliePhone;// 用户手机号码
	
	@Column
	private String shoushipass;//旧手势密码

	@Column
	private String ismineverify = "0";//是否是本人验证
	
	@Column
	private String ishxverify = "0";//是否是华兴验证
	
	/**
	 * The counter is text, so incrementing it means parsing it and writing back a String; the "0"
	 * default keeps a new record parseable.
	 */
	@Column
	private String errorcount = "0";//错误次数
	
	@Column
	private String errortime = "";//一天中最后一次错误时间
	
	@Column
	private String isopen = "1";//是否开通  1开通   0 关闭

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMobliePhone() {
		return mobliePhone;
	}

	public void setMobliePhone(String mobliePhone) {
		this.mobliePhone = mobliePhone;
	}

	public String getShoushipass() {
		return shoushipass;
	}

	public void setShoushipass(String shoushipass) {
		this.shoushipass = shoushipass;
	}

	public String getIsmineverify() {
		return ismineverify;
	}

	public void setIsmineverify(String ismineverify) {
		this.ismineverify = ismineverify;
	}

	public String getIshxverify() {
		return ishxverify;
	}

	public void setIshxverify(String ishxverify) {
		this.ishxverify = ishxverify;
	}

	public String getErrorcount() {
		return errorcount;
	}

	public void setErrorcount(String errorcount) {
		this.errorcount = errorcount;
	}

	public String getErrortime() {
		return errortime;
	}

	public void setErrortime(String errortime) {
		this.errortime = errortime;
	}

	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}
}
