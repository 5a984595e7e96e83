package com.pelrinex.citytoken.dao;

import android.content.Context;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.entity.CarInfo;
import com.pelrinex.citytoken.entity.LifePaymentEntity;
import com.iflytek.android.framework.db.DbHelper;

import java.util.List;

/**
 * life payment data access
 */
public class LifePayDao {
	
	DbHelper db;
	 
	public LifePayDao(Context context){
		CityTokenApplication ap = (CityTokenApplication)context.getApplicationContext();
		this.db = ap.db;
		// The context's application must be a CityTokenApplication, or this cast throws.
		db.checkOrCreateTable(LifePaymentEntity.class);
	}
	
	/**
	 * insert or update life payment info
	 * @param bean
	 * @return
	 */
	public String saveOrUpdateLifePay(LifePaymentEntity bean){
		// One life-payment row per userId. A match keeps its row id and is updated.
		LifePaymentEntity tem = getLifePayByID(bean.getUserId());
		if(tem != null) {
			bean.setId(tem.getId());
			db.update(bean);
		} else {
			bean.setId(null);
			db.save(bean);
			Long id = db.getLastInsertId("CITYTOKEN_LIFEPAYMENT");
			bean.setId(id);
		}
		return bean.getUserId();
	}
	
	/**
	 * get life payment info by userId
	 * @param userId
	 * @return
	 */
	public LifePaymentEntity getLifePayByID(String userId) {
		return db.queryFrist(LifePaymentEntity.class, ":userId = ?", userId);
	}
	
	/**
	 * get carinfo list
	 * @return carinfo list ordered by xgsj
	 */
	public List<CarInfo> getCarList(){
		return db.queryList(CarInfo.class, "1=1 order by xgsj");
	}
	
	public boolean deleteLifePayByID(String id){
		try {
			// Deletes by userId, not by row id.
			db.getDb().execSQL("delete from CITYTOKEN_LIFEPAYMENT where userId =?", new Object[]{id});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
