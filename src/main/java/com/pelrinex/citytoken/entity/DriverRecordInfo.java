/*
 * Holds three violation fields, points, time and plate, that also appear in DriveScoreItem, but
 * here they start null rather than "".
 */
package com.pelrinex.citytoken.entity;

/**
 * 违章记录信息
 */
public class DriverRecordInfo {
	private String WFKF;//违法扣分
	private String WFSJ;//违法时间
	private String HPHM;//号牌号码
	
	public String getWFKF() {
		return WFKF;
	}
	public void setWFKF(String wFKF) {
		WFKF = wFKF;
	}
	public String getWFSJ() {
		return WFSJ;
	}
	public void setWFSJ(String wFSJ) {
		WFSJ = wFSJ;
	}
	public String getHPHM() {
		return HPHM;
	}
	public void setHPHM(String hPHM) {
		HPHM = hPHM;
	}
	
}
