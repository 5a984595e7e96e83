package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.CarInfo;
import com.iflytek.android.framework.db.DbHelper;

import java.util.List;

/**
 * car info data access
 */
public class CarDao {
	
	DbHelper db;
	 
	public CarDao(Context context){
		CityTokenApplication ap = (CityTokenApplication)context.getApplicationContext();
		this.db = ap.db;
		db.checkOrCreateTable(CarInfo.class);
	}
	
	/**
	 * insert or update car info
	 * @param car_info
	 * @return
	 */
	public String saveOrUpdateCar(CarInfo car_info){
		// Car records are keyed by carNumber. A match keeps its row id and is updated in place.
		CarInfo tem = getCarByID(car_info.getCarNumber());
		if(tem != null) {
			car_info.setId(tem.getId());
			db.update(car_info);
		} else {
			car_info.setId(null);
			db.save(car_info);
			// This table name must match the one CarInfo maps to. The delete below uses the same
			// spelling.
			Long id = db.getLastInsertId("CITYTOKEN_CarInof");
			car_info.setId(id);
		}
		return car_info.getCarNumber();
	}
	
	/**
	 * get car info by carNumber
	 * @param carNumber
	 * @return
	 */
	public CarInfo getCarByID(String carNumber) {
		return db.queryFrist(CarInfo.class, ":carNumber = ?", carNumber);
	}
	
	/**
	 * get carinfo list
	 * @return carinfo list ordered by xgsj desc
	 */
	public List<CarInfo> getCarList(){
		// Newest xgsj first.
		return db.queryList(CarInfo.class, "1=1 order by xgsj DESC");
	}
	
	public boolean deleteCarInfoByID(String carNumber){
		try {
			db.getDb().execSQL("delete from CITYTOKEN_CarInof where carNumber =?", new Object[]{carNumber});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
