/*
 * Keeps one row of cached home-screen data in the CITYTOKEN_HOME_DATA table: update time, ads,
 * city helper, activity card, city info card and Android config. Each getter reads the row and
 * returns "" when there is none. Each saver reads the row or starts a fresh one, sets one field
 * and writes it back through saveOrUpdateHomeData, so the other fields are kept. The row is
 * recognised only while the table holds exactly one record.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;
import android.database.Cursor;

import com.pelrinex.citytoken.util.AppConstants;
import com.pelrinex.citytoken.entity.HomeData;
import com.pelrinex.citytoken.util.Logger;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * home data access
 */
public class HomeDataDao {
	 
	private BaseBusApplication ap;
	DbHelper db;
	
	public HomeDataDao(Context context){
		this.ap = (BaseBusApplication)context.getApplicationContext();
		this.db = ap.db;
		db.checkOrCreateTable(HomeData.class);
	}

	public String getUpdateTime(){
		HomeData tem = getHomeData();
		if(tem==null){
			return "";
		}
		return tem.getUpdateTime();
	}
	
	public String getAdData(){
		HomeData tem = getHomeData();
		if(tem==null){
			return "";
		}
		return tem.getAdData();
	}
	
	public String getCityHelper(){
		HomeData tem = getHomeData();
		if(tem==null){
			return "";
		}
		return tem.getCityHelper();
	}
	
	public String getActivityCard(){
		HomeData tem = getHomeData();
		if(tem==null){
			return "";
		}
		return tem.getActivityCard();
	}
	
	public String getAndroidConfig(){
		HomeData tem = getHomeData();
		if(tem==null){
			return "";
		}
		return tem.getAndroidConfig();
	}
	
	public String getCityInfoCard(){
		HomeData tem = getHomeData();
		if(tem==null){
			return "";
		}
		return tem.getCityInfoCard();
	}
	
	public void saveUpdateTime(String updateTime){
		HomeData tem = getHomeData();
		if(tem==null){
			tem = new HomeData();
		}
		tem.setUpdateTime(updateTime);
		saveOrUpdateHomeData(tem);
	}
	
	public void saveAdData(String adData){
		HomeData tem = getHomeData();
		if(tem==null){
			tem = new HomeData();
		}
		tem.setAdData(adData);
		saveOrUpdateHomeData(tem);
	}
	
	public void saveCityHelper(String cityHelper){
		HomeData tem = getHomeData();
		if(tem==null){
			tem = new HomeData();
		}
		try{
			// Expects an array of objects that each hold a "list" array, and every item's appImg
			// becomes a path under PIC_ZIP_DIR: "a.png" becomes PIC_ZIP_DIR plus the separator
			// plus "a.png". A parse error, a missing key or a non-object element throws and is
			// swallowed, so nothing is saved.
			JSONArray array = new JSONArray(cityHelper);
			for(int i=0;i<array.length();i++){
				JSONObject jsonObject = (JSONObject)array.get(i);
				JSONArray list = jsonObject.getJSONArray("list");
				for(int j=0;j<list.length();j++){
					JSONObject appItem = (JSONObject)list.get(j);
					appItem.put("appImg", AppConstants.PIC_ZIP_DIR+File.separator+appItem.get("appImg"));
				}
			}
			tem.setCityHelper(array.toString());
			saveOrUpdateHomeData(tem);
		}catch(Exception e){
		}
		
	}
	
	public void saveActivityCard(String activityCard){
		HomeData tem = getHomeData();
		if(tem==null){
			tem = new HomeData();
		}
		tem.setActivityCard(activityCard);
		saveOrUpdateHomeData(tem);
	}
	
	public void saveCityInfoCard(String cityInfoCard){
		HomeData tem = getHomeData();
		if(tem==null){
			tem = new HomeData();
		}
		tem.setCityInfoCard(cityInfoCard);
		saveOrUpdateHomeData(tem);
	}
	
	public void saveAndroidConfig(String androidConfig){
		HomeData tem = getHomeData();
		if(tem==null){
			tem = new HomeData();
		}
		tem.setAndroidConfig(androidConfig);
		saveOrUpdateHomeData(tem);
	}
	
	public Long saveOrUpdateHomeData(HomeData entity){
		// Re-reads the stored row. If one exists, its id is copied onto the entity so the update
		// replaces it. Otherwise the id is cleared so the database assigns one, which
		// getLastInsertId reads back.
		HomeData tem = getHomeData();
		Logger.log("HomeDataDao", "saveOrUpdateHomeData---homeData = "+tem);
		if(tem != null){
			entity.setId(tem.getId());
			db.update(entity);
		}else{
			entity.setId(null);
			db.save(entity);
			Long id = db.getLastInsertId("CITYTOKEN_HOME_DATA");
			entity.setId(id);
		}
		return entity.getId();
	}

	/**
	 * 获取首页数据,仅当表中恰有一条记录时返回
	 * @return
	 */
	public HomeData getHomeData(){
		// An empty condition loads every row; no rows and more than one row both give null, and
		// then saveOrUpdateHomeData inserts another row.
		List<HomeData> list = db.queryList(HomeData.class, "");
		if(list!=null && list.size()==1){
			return list.get(0);
		}
		else{
			return null;
		}
	}
	
	/**
	 * 计算首页数据表中数据数量
	 * @return
	 */
	public int countNum() {
		Cursor cursor;
		cursor = db.getDb().rawQuery("select count(*) from CITYTOKEN_HOME_DATA ", null);
		Integer num=0;
		if(cursor.moveToNext()){
			num = cursor.getInt(0);
		}
		cursor.close();
		return num;
	}
	/**
	 * 删除首页数据表中所有数据
	 */
	public void deleteAllData() {
		// Removes every row but keeps the table, so the next save inserts a fresh record.
		db.getDb().delete("CITYTOKEN_HOME_DATA", null, null);
	}
}
