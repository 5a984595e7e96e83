/*
 * A serializable holder for one boolean notice flag and eight text values, with plain getters and
 * setters and no conversion between them. Nothing links the values to one another or checks their
 * format.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;

public class MyDriverInfoEntity implements Serializable{

	/**
	 * False until setIsShowDriverNotice is called with true. The getter is isShowDriverNotice, not
	 * getIsShowDriverNotice.
	 */
	private boolean isShowDriverNotice;
	/**
	 * Every text field defaults to an empty string, so a new instance never yields null from a
	 * getter.
	 */
	private String driverFen = "";
	private String driverTime = "";

	private String dabh = "";
	private String zt = "";
	private String yxqs = "";
	private String yxqz = "";
	private String pointsum = "";
	private String	qfrq = "";

    /**
     * Returns the stored text as is. No total is computed here, whatever the name suggests, so the
     * value is whatever was last set.
     */
    public String getPointsum() {
        return pointsum;
    }

    public void setPointsum(String pointsum) {
        this.pointsum = pointsum;
    }

    public String getQfrq() {
        return qfrq;
    }

    public void setQfrq(String qfrq) {
        this.qfrq = qfrq;
    }

    public String getDabh() {
        return dabh;
    }

    public void setDabh(String dabh) {
        this.dabh = dabh;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getYxqs() {
        return yxqs;
    }

    public void setYxqs(String yxqs) {
        this.yxqs = yxqs;
    }

    public String getYxqz() {
        return yxqz;
    }

    public void setYxqz(String yxqz) {
        this.yxqz = yxqz;
    }

    public boolean isShowDriverNotice() {
		return isShowDriverNotice;
	}

	public void setIsShowDriverNotice(boolean isShowDriverNotice) {
		this.isShowDriverNotice = isShowDriverNotice;
	}

	public String getDriverFen() {
		return driverFen;
	}

	public void setDriverFen(String driverFen) {
		this.driverFen = driverFen;
	}

	public String getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(String driverTime) {
		this.driverTime = driverTime;
	}

}
