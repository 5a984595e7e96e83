/*
 * Describes one bus station with its order number, name, id, a selection flag stored as text, and
 * the buses passing it. The two string-building methods read passBus and overwrite desc with one
 * line per bus, so desc only reflects the list after one of them is called. They differ only in
 * the label before each bus's run time.
 */
package com.pelrinex.citytoken.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公交站信息
 */
public class BusStationInfo implements Serializable {
	private String stationNo = "";// 站序
	private String stationName = "";// 站名
	private String stationId = "";// 站Id
	/**
	 * Selection is the text "false" or whatever the setter stores, not a boolean; compare it as a
	 * string.
	 */
	private String isSelect = "false";// 是否被选中
	private String desc = "";
	/**
	 * Starts empty; setPassBus may replace it with null, which both string-building methods treat
	 * like an empty list.
	 */
	private ArrayList<PassBus> passBus=new ArrayList<PassBus>();
 
	
	public String getStationNo() {
		return stationNo;
	}
	public void setStationNo(String stationNo) {
		this.stationNo = stationNo;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getIsSelect() {
		return isSelect;
	}
	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public ArrayList<PassBus> getPassBus() {
		return passBus;
	}
	public void setPassBus(ArrayList<PassBus> passBus) {
		this.passBus = passBus;
	}
	//将所有经过车辆的车牌号和停靠此站时间拼接到desc，每辆一行
	public void PassFirstBusToString(){
		// On a null or empty list the method returns without touching desc, so desc keeps its
		// earlier text, "" on a new object.
		if(this.passBus==null)
			return;
		else if(passBus.size()==0)
			return;
		else{
			StringBuffer stringBuffer=new StringBuffer();
			for(int i=0;i<passBus.size();i++){
				PassBus bus=passBus.get(i);
				stringBuffer.append("车牌号："+bus.getBusNo()+"  ");
				stringBuffer.append("停靠此站时间："+bus.getRuntime());
				// Two buses A and B give "车牌号：A  停靠此站时间：t1", a newline, then "车牌号：B  停靠此站时间：t2",
				// with no newline after the last line.
				if(i<(passBus.size()-1))//最后一个末尾不加"\n"
				  stringBuffer.append("\n");
			}
			// Replaces desc entirely rather than appending, so calling the method twice does not
			// duplicate lines.
			desc=stringBuffer.toString();
		}
	}
	//将所有经过车辆的车牌号和到达此站时间拼接到desc，每辆一行
	public void PassBusToString(){
		// Same flow as PassFirstBusToString, with the same null and empty handling and newline
		// placement; only the time label differs.
		if(this.passBus==null)
			return;
		else if(passBus.size()==0)
			return;
		else{
			StringBuffer stringBuffer=new StringBuffer();
			for(int i=0;i<passBus.size();i++){
				PassBus bus=passBus.get(i);
				stringBuffer.append("车牌号："+bus.getBusNo()+"  ");
				stringBuffer.append("到达此站时间："+bus.getRuntime());
				if(i<(passBus.size()-1))//最后一个末尾不加"\n"
				  stringBuffer.append("\n");
			}
			desc=stringBuffer.toString();
		}
	}
	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
}
