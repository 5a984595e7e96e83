/*
 * Describes either a bus line or a stop, as set by type, and doubles as a saved record in the
 * CITYTOKEN_BUSINFO table. Fields marked @Column are persisted. grade, julibenzhan, daodazhanname
 * and stations have no @Column and hold live data only. The two-argument constructor fills just
 * the line number and grade.
 */
package com.pelrinex.citytoken.entity;

import com.iflytek.android.framework.db.Column;
import com.iflytek.android.framework.db.Entity;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公交线路/站点信息
 */
@Entity(table = "CITYTOKEN_BUSINFO")
public class BusInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the row is stored; auto = true leaves the value for the database layer to assign.
	 */
	@Column(pk = true, auto = true)
	private Long id;
	@Column
	private String lineNo = "";
	@Column
	private String lineName = "";
	@Column
	private String name = "";
	@Column
	private String direction = "";// 方向 1上行 2下行
	@Column
	private String type = "";// 1站点 2线路
	/**
	 * grade is not a column, so a record loaded from the table has it back at its empty default.
	 */
	private String grade = "";// 来车距本站的站数
	@Column
	private String beginStation = "";
	@Column
	private String endStation = "";
	@Column
	private String beginTime = "";
	@Column
	private String endTime = "";
	private String julibenzhan = "";// 距离本站
	private String daodazhanname = "";// 到达站名
	@Column
	private String savesj = "";// 保存时间
	/**
	 * The list is non-null by default, but setStations can replace it with null. It is not a
	 * column. When a BusInfo is serialized the list goes with it, so each BusStationInfo must
	 * itself be serializable.
	 */
	private ArrayList<BusStationInfo> stations = new ArrayList<BusStationInfo>();

	public BusInfo() {
	}

	/**
	 * Builds a light entry with only lineNo and grade set. Every other field keeps its empty
	 * default, and id stays null.
	 */
	public BusInfo(String lineNo, String grade) {
		this.lineNo = lineNo;
		this.grade = grade;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLineNo() {
		return lineNo;
	}

	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getBeginStation() {
		return beginStation;
	}

	public void setBeginStation(String beginStation) {
		this.beginStation = beginStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getJulibenzhan() {
		return julibenzhan;
	}

	public void setJulibenzhan(String julibenzhan) {
		this.julibenzhan = julibenzhan;
	}

	public String getDaodazhanname() {
		return daodazhanname;
	}

	public void setDaodazhanname(String daodazhanname) {
		this.daodazhanname = daodazhanname;
	}

	public void setSavesj(String savesj) {
		this.savesj = savesj;
	}

	public ArrayList<BusStationInfo> getStations() {
		return stations;
	}

	public void setStations(ArrayList<BusStationInfo> stations) {
		this.stations = stations;
	}
}
