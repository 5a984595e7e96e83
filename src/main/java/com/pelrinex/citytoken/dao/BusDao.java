package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.BusInfo;
import com.iflytek.android.framework.db.DbHelper;

import java.util.List;

/**
 * bus info data access
 */
public class BusDao {
	
	DbHelper db;
	 
	public BusDao(Context context){
		CityTokenApplication ap = (CityTokenApplication)context.getApplicationContext();
		this.db = ap.db;
		db.checkOrCreateTable(BusInfo.class);
	}
	
	/**
	 * insert or update bus info
	 * @param bus_info
	 * @return
	 */
	public String saveOrUpdateBus(BusInfo bus_info){
		// A bus record is identified by lineNo and name together. A match keeps its row id and is
		// updated in place.
		BusInfo tem = getBusByID(bus_info.getLineNo(),bus_info.getName());
		if(tem != null) {
			bus_info.setId(tem.getId());
			db.update(bus_info);
		} else {
			bus_info.setId(null);
			db.save(bus_info);
			Long id = db.getLastInsertId("CITYTOKEN_BUSINFO");
			bus_info.setId(id);
		}
		// Returns the line number, not the generated row id.
		return bus_info.getLineNo();
	}
	
	/**
	 * get bus info by line number and name
	 * @param lineNo
	 * @param name
	 * @return
	 */
	public BusInfo getBusByID(String lineNo,String name) {
		return db.queryFrist(BusInfo.class, ":lineNo = ? and :name =?", lineNo,name);
	}
	
	/**
	 * get bus info list
	 * @return the latest 10 bus infos ordered by savesj desc
	 */
	public List<BusInfo> getBusList(){
		// Only the 10 most recently saved rows, newest savesj first.
		return db.queryList(BusInfo.class, "1=1  order by savesj DESC limit 0,10");
	}
	
	public boolean deleteBusByID(String id){
		try {
			db.getDb().execSQL("delete from CITYTOKEN_BUSINFO where lineNo =?", new Object[]{id});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public boolean deleteAllBus(){
		try {
			// Drops the table itself, not just its rows. This class recreates it only in its
			// constructor. Any error, such as an already missing table, returns false.
			db.getDb().execSQL("DROP TABLE CITYTOKEN_BUSINFO");
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
