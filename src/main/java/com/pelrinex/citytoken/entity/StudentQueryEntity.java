/*
 * Plain holder for one student's filing status: entity ID, name, ID card number, school,
 * submission time, status and remark. All are Strings with no initializer, so each getter returns
 * null until its setter runs; the class has no persistence annotation and no logic.
 */
package com.pelrinex.citytoken.entity;

/**
 * 小升初备案查询状态实体类
 *
 */
public class StudentQueryEntity {
	
	private String stuEntityId;//实体id
	
	private String stuName;//学生姓名
	
	private String remark;//备注
	
	private String stuId;//身份证号码
	
	private String stuSchool;//学校名称
	
	/**
	 * Time is kept as text, so sorting or comparing it depends on the format callers store.
	 */
	private String stuTime;//提交时间
	
	private String stuStatus;//备案状态

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStuEntityId() {
		return stuEntityId;
	}
	
	public void setStuEntityId(String stuEntityId) {
		this.stuEntityId = stuEntityId;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getStuId() {
		return stuId;
	}

	public void setStuId(String stuId) {
		this.stuId = stuId;
	}

	public String getStuSchool() {
		return stuSchool;
	}

	public void setStuSchool(String stuSchool) {
		this.stuSchool = stuSchool;
	}

	public String getStuTime() {
		return stuTime;
	}

	public void setStuTime(String stuTime) {
		this.stuTime = stuTime;
	}

	public String getStuStatus() {
		return stuStatus;
	}

	public void setStuStatus(String stuStatus) {
		this.stuStatus = stuStatus;
	}
	
	
	
}
