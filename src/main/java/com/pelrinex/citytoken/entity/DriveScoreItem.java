/*
 * One row of a traffic-violation list: points, time, plate, fine and the offence, each a String
 * starting as "", plus a flag marking a row that stands for no matching result.
 */
package com.pelrinex.citytoken.entity;

public class DriveScoreItem {
	private String WFKF = "";//违法扣分
	private String WFSJ = "";//违法时间
	private String HPHM = "";//号牌号码
	private String FKJE = "";//罚款金额
	private String WFXW = "";//违法行为
	/**
	 * When true, the item is the placeholder for "no matching violation" rather than a real
	 * record; because the strings default to "", such an item shows blanks instead of null.
	 */
	private boolean isNoData = false;//是否是“没有符合条件的违章信息”
	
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
	public String getFKJE() {
		return FKJE;
	}
	public void setFKJE(String fKJE) {
		FKJE = fKJE;
	}
	public String getWFXW() {
		return WFXW;
	}
	public void setWFXW(String wFXW) {
		WFXW = wFXW;
	}
	/**
	 * The getter takes the boolean naming form, so the field is read through isNoData() and
	 * written through setNoData.
	 */
	public boolean isNoData() {
		return isNoData;
	}
	public void setNoData(boolean isNoData) {
		this.isNoData = isNoData;
	}
	

}
