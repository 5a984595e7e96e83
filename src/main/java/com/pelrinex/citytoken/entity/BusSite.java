/*
 * Holds one stop on a line, with a selection flag and two lists of BusInfo: buses arriving at the
 * stop and buses passing it. id, direct and lineNo can be set but not read back through this
 * class.
 */
package com.pelrinex.citytoken.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路上的站点及到站/途经车辆
 */
public class BusSite {
	private String id = "";
	private String name = "";
	private String direct = "";
	private String lineNo = "";
	private boolean selected;
	/**
	 * Both lists are created here and have no setters, so callers fill them through the getters,
	 * which return the live lists.
	 */
	private List<BusInfo> arriveStation = new ArrayList<BusInfo>();
	private List<BusInfo> passStation = new ArrayList<BusInfo>();

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDirect(String direct) {
		this.direct = direct;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<BusInfo> getArriveStation() {
		return arriveStation;
	}

	public List<BusInfo> getPassStation() {
		return passStation;
	}
}
