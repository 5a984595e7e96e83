/*
 * Maps one row of the COMING_CALL_SHOW table through the framework's @Entity and @Column
 * annotations: an organisation's id, name, logo address, phone number, department, address,
 * service scope, bus route and update time. Every column except the key is a string defaulting to
 * "".
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;

/**
 * 来电显示机构信息
 */
@Entity(table = "COMING_CALL_SHOW")
public class OrganizationEntity {
	/**
	 * The key column is marked auto; as a Long with no default, it is null on a new object until
	 * it is set.
	 */
	@Column(pk = true, auto = true)
	private Long id;
	@Column
	private String orgId = "";
	@Column
	private String orgName = "";
	@Column
	private String logoUrl = "";
	/**
	 * Kept as text, so leading zeros, separators and extension marks survive unchanged.
	 */
	@Column
	private String phoneNumber = "";
	@Column
	private String department = "";
	@Column
	private String address = "";
	@Column
	private String serviceScope = "";
	@Column
	private String busRoute = "";
	/**
	 * The update time is stored as a string, and this class imposes no format on it.
	 */
	@Column
	private String updateTime = "";

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getServiceScope() {
		return serviceScope;
	}

	public void setServiceScope(String serviceScope) {
		this.serviceScope = serviceScope;
	}

	public String getBusRoute() {
		return busRoute;
	}

	public void setBusRoute(String busRoute) {
		this.busRoute = busRoute;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
