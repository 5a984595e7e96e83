/*
 * Holds one record of twenty-seven text values as a plain mutable bean, with one getter and one
 * setter per field and no logic in between. Nothing here ties fields together, validates them or
 * converts formats. A caller fills an instance through the setters and reads it back through the
 * getters in any order.
 */
package com.pelrinex.citytoken.entity;

public class GreenApplyDetailEntity{

	/**
	 * Every field below starts as an empty string, so a freshly built instance returns "" from
	 * each getter instead of null. A getter only returns null if a caller passed null to the
	 * matching setter.
	 */
	private String id="";
	private String hpzl="";
	private String hphm="";
	private String qsdd="";
	private String mddd="";
	private String fssj="";
	private String dsrxm="";
	private String dsrdh="";
	private String qksm="";
	private String bjdh="";
	private String sqrxm="";
	private String sjhm="";
	private String jsztp="";
	private String xsztp="";
	/**
	 * The three numbered fields are independent slots. Nothing here fills them in order or
	 * requires the first before the second, so each must be set on its own, and an unset one stays
	 * "".
	 */
	private String tpdz1="";
	private String tpdz2="";
	private String tpdz3="";
	private String checkid="";
	private String checkpwd="";
	/**
	 * Kept as free text with no set of allowed values checked here, so whatever the caller stores
	 * is returned unchanged by getState.
	 */
	private String state="";
	private String clr="";
	private String clip="";
	private String clsj="";
	private String clyj="";
	private String cjsj="";
    private String zmclsj="";
    /**
     * This pair has no Javadoc, unlike the accessors above, but it behaves the same way: a plain
     * store and return, with "" as the starting value.
     */
    private String thirdPartyId="";
	public String getId() {
		return id;
	}
	/**
	 * Set方法
	 */
	public void setId(String id) {
		// Stores the reference exactly as given, with no trimming, length check or validation.
		// Every setter in this class works the same way, so an empty or null argument simply
		// replaces the previous value.
		this.id=id;
	}
	public String getHpzl() {
		return hpzl;
	}
	/**
	 * Set方法
	 */
	public void setHpzl(String hpzl) {
		this.hpzl=hpzl;
	}
	public String getHphm() {
		return hphm;
	}
	/**
	 * Set方法
	 */
	public void setHphm(String hphm) {
		this.hphm=hphm;
	}
	public String getQsdd() {
		return qsdd;
	}
	/**
	 * Set方法
	 */
	public void setQsdd(String qsdd) {
		this.qsdd=qsdd;
	}
	public String getMddd() {
		return mddd;
	}
	/**
	 * Set方法
	 */
	public void setMddd(String mddd) {
		this.mddd=mddd;
	}
	public String getFssj() {
		return fssj;
	}
	/**
	 * Set方法
	 */
	public void setFssj(String fssj) {
		this.fssj=fssj;
	}
	public String getDsrxm() {
		return dsrxm;
	}
	/**
	 * Set方法
	 */
	public void setDsrxm(String dsrxm) {
		this.dsrxm=dsrxm;
	}
	public String getDsrdh() {
		return dsrdh;
	}
	/**
	 * Set方法
	 */
	public void setDsrdh(String dsrdh) {
		this.dsrdh=dsrdh;
	}
	public String getQksm() {
		return qksm;
	}
	/**
	 * Set方法
	 */
	public void setQksm(String qksm) {
		this.qksm=qksm;
	}
	public String getBjdh() {
		return bjdh;
	}
	/**
	 * Set方法
	 */
	public void setBjdh(String bjdh) {
		this.bjdh=bjdh;
	}
	public String getSqrxm() {
		return sqrxm;
	}
	/**
	 * Set方法
	 */
	public void setSqrxm(String sqrxm) {
		this.sqrxm=sqrxm;
	}
	public String getSjhm() {
		return sjhm;
	}
	/**
	 * Set方法
	 */
	public void setSjhm(String sjhm) {
		this.sjhm=sjhm;
	}
	public String getJsztp() {
		return jsztp;
	}
	/**
	 * Set方法
	 */
	public void setJsztp(String jsztp) {
		this.jsztp=jsztp;
	}
	
	public String getXsztp() {
		return xsztp;
	}
	/**
	 * Set方法
	 */
	public void setXsztp(String xsztp) {
		this.xsztp=xsztp;
	}
	public String getTpdz1() {
		return tpdz1;
	}
	/**
	 * Set方法
	 */
	public void setTpdz1(String tpdz1) {
		this.tpdz1=tpdz1;
	}
	public String getTpdz2() {
		return tpdz2;
	}
	/**
	 * Set方法
	 */
	public void setTpdz2(String tpdz2) {
		this.tpdz2=tpdz2;
	}
	public String getTpdz3() {
		return tpdz3;
	}
	/**
	 * Set方法
	 */
	public void setTpdz3(String tpdz3) {
		this.tpdz3=tpdz3;
	}
	public String getCheckid() {
		return checkid;
	}
	/**
	 * Set方法
	 */
	public void setCheckid(String checkid) {
		this.checkid=checkid;
	}
	public String getCheckpwd() {
		return checkpwd;
	}
	/**
	 * Set方法
	 */
	public void setCheckpwd(String checkpwd) {
		this.checkpwd=checkpwd;
	}
	public String getState() {
		return state;
	}
	/**
	 * Set方法
	 */
	public void setState(String state) {
		this.state=state;
	}
	public String getClr() {
		return clr;
	}
	/**
	 * Set方法
	 */
	public void setClr(String clr) {
		this.clr=clr;
	}
	public String getClip() {
		return clip;
	}
	/**
	 * Set方法
	 */
	public void setClip(String clip) {
		this.clip=clip;
	}
	public String getClsj() {
		return clsj;
	}
	/**
	 * Set方法
	 */
	public void setClsj(String clsj) {
		this.clsj=clsj;
	}
	public String getClyj() {
		return clyj;
	}
	/**
	 * Set方法
	 */
	public void setClyj(String clyj) {
		this.clyj=clyj;
	}
	public String getCjsj() {
		return cjsj;
	}
	/**
	 * Set方法
	 */
	public void setCjsj(String cjsj) {
		this.cjsj=cjsj;
	}
	public String getZmclsj() {
		return zmclsj;
	}
	/**
	 * Set方法
	 */
	public void setZmclsj(String zmclsj) {
		this.zmclsj=zmclsj;
	}

	public String getThirdPartyId() {
		return thirdPartyId;
	}

	public void setThirdPartyId(String thirdPartyId) {
		this.thirdPartyId = thirdPartyId;
	}
}
