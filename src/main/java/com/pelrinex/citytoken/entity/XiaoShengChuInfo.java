/*
 * Holds a registration as one row of CITYTOKEN_XIAOSHOUCHU: the student's identity, each parent's
 * name and id card, an address, three state strings, and two groups of housing fields prefixed
 * common and jzz. CopyxscInfo fills the student and parent fields from a XiaoshengchuVerifyEntity
 * in one step; the housing fields are filled only through their own setters. isRelation maps a
 * relation word to the "1"/"2" codes listed beside commonRelation.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;
import com.iflytek.android.framework.util.StringUtils;
import java.io.Serializable;

/**
 * 小升初报名提交信息（跨页面传递并暂存本地）
 */
@Entity(table = "CITYTOKEN_XIAOSHOUCHU")
public class XiaoShengChuInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike every other column, the key has no default and is not marked auto, so it stays null
	 * until setId or CopyxscInfo supplies the student id.
	 */
	@Column(pk = true)
	private String id;
	@Column
	private String name = "";
	@Column
	private String idcard = "";
	@Column
	private String school = "";
	@Column
	private String enrollment = "";
	@Column
	private String isCity = "";// 是否本地户籍
	/**
	 * CopyxscInfo sets this only to "0" or "1"; any other value can come only from a direct
	 * setHasParents call.
	 */
	@Column
	private String hasParents = "";// 1 有父母信息
	@Column
	private String fName = "";
	@Column
	private String fIdcard = "";
	@Column
	private String mName = "";
	@Column
	private String mIdcard = "";
	@Column
	private String address = "";
	/**
	 * state, stateFCZM and stateHJZM are separate strings, and nothing here keeps them consistent
	 * with each other.
	 */
	@Column
	private String state = "";
	@Column
	private String stateFCZM = "";
	@Column
	private String stateHJZM = "";
	@Column
	private String houseType = "";// 0 有户籍 1 有证明件 2 其他
	@Column
	private String otheType = "";
	@Column
	private String commonHoldername = "";
	@Column
	private String commonRelation = "";// 1 父母 2 祖父母/外祖父母
	@Column
	private String commonHouseCode = "";
	@Column
	private String commonAddress = "";
	@Column
	private String commonSharename = "";
	@Column
	private String commonUse = "";
	@Column
	private String commonSuccess = "";
	@Column
	private String jzzCode = "";
	@Column
	private String jzzHoldername = "";
	@Column
	private String jzzAddress = "";
	@Column
	private String jzzXzqhCode = "";
	@Column
	private String jzzXzqhName = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getEnrollment() {
		return enrollment;
	}

	public void setEnrollment(String enrollment) {
		this.enrollment = enrollment;
	}

	public String getIsCity() {
		return isCity;
	}

	public void setIsCity(String isCity) {
		this.isCity = isCity;
	}

	public String getHasParents() {
		return hasParents;
	}

	public void setHasParents(String hasParents) {
		this.hasParents = hasParents;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getfIdcard() {
		return fIdcard;
	}

	public void setfIdcard(String fIdcard) {
		this.fIdcard = fIdcard;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmIdcard() {
		return mIdcard;
	}

	public void setmIdcard(String mIdcard) {
		this.mIdcard = mIdcard;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateFCZM(String stateFCZM) {
		this.stateFCZM = stateFCZM;
	}

	public void setStateHJZM(String stateHJZM) {
		this.stateHJZM = stateHJZM;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getOtheType() {
		return otheType;
	}

	public void setOtheType(String otheType) {
		this.otheType = otheType;
	}

	public String getCommonHoldername() {
		return commonHoldername;
	}

	public void setCommonHoldername(String commonHoldername) {
		this.commonHoldername = commonHoldername;
	}

	public String getCommonRelation() {
		return commonRelation;
	}

	public void setCommonRelation(String commonRelation) {
		this.commonRelation = commonRelation;
	}

	public String getCommonHouseCode() {
		return commonHouseCode;
	}

	public void setCommonHouseCode(String commonHouseCode) {
		this.commonHouseCode = commonHouseCode;
	}

	public void setCommonAddress(String commonAddress) {
		this.commonAddress = commonAddress;
	}

	public void setCommonSharename(String commonSharename) {
		this.commonSharename = commonSharename;
	}

	public void setCommonUse(String commonUse) {
		this.commonUse = commonUse;
	}

	public String getCommonSuccess() {
		return commonSuccess;
	}

	public void setCommonSuccess(String commonSuccess) {
		this.commonSuccess = commonSuccess;
	}

	public void setJzzCode(String jzzCode) {
		this.jzzCode = jzzCode;
	}

	public void setJzzHoldername(String jzzHoldername) {
		this.jzzHoldername = jzzHoldername;
	}

	public void setJzzAddress(String jzzAddress) {
		this.jzzAddress = jzzAddress;
	}

	public void setJzzXzqhCode(String jzzXzqhCode) {
		this.jzzXzqhCode = jzzXzqhCode;
	}

	public void setJzzXzqhName(String jzzXzqhName) {
		this.jzzXzqhName = jzzXzqhName;
	}

	/** 由学籍核验结果带出学生与父母信息 */
	public void CopyxscInfo(XiaoshengchuVerifyEntity verify) {
		// The verified student id becomes the key, so two verifications of the same student give
		// records with the same key.
		setId(verify.getStuid());
		setName(verify.getStuName());
		setIdcard(verify.getStuIdcard());
		setSchool(verify.getSchoolName());
		// The student code goes into enrollment and the getIswuhu value into isCity; both are
		// copied unchanged.
		setEnrollment(verify.getStudentCode());
		setIsCity(verify.getIswuhu());
		setfName(verify.getPfname());
		setfIdcard(verify.getPfidcard());
		setmName(verify.getPmname());
		setmIdcard(verify.getPmidcard());
		setAddress(verify.getPaddress());
		// hasParents becomes "0" only when StringUtils.isBlank reports both names blank, and one
		// name is enough for "1". For example, pfname "" with pmname "" gives "0", while pfname ""
		// with a mother's name set gives "1". The state, housing and jzz fields are not touched.
		setHasParents(StringUtils.isBlank(verify.getPfname()) && StringUtils.isBlank(verify.getPmname()) ? "0" : "1");
	}

	/** 产权人与学生的关系：父亲、母亲为 "1"，其余为 "2" */
	public String isRelation(String who) {
		// Only the exact, case-sensitive words "father" and "mother" give "1". "Father",
		// "grandfather", "" or null all give "2", because equals is called on the literal and
		// never on who. The method reads no fields.
		return "father".equals(who) || "mother".equals(who) ? "1" : "2";
	}
}
