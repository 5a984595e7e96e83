/*
 * Persists app records in the MOBILE_APP table through the DbHelper owned by the application
 * object. The constructor takes that shared helper and checks the table first. Saves look the
 * record up by id to choose between update and insert, and the list query turns a type code into a
 * where clause.
 */
package com.iflytek.mobileXCorebusiness.businessFramework.dao;

import android.content.Context;
import android.database.Cursor;

import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;
import com.iflytek.mobileXCorebusiness.businessFramework.domain.AppInfo;

import java.util.List;

public class AppDao {
	private BaseBusApplication application;
	DbHelper db;

	public AppDao(Context context) {
		application = (BaseBusApplication) context.getApplicationContext();
		db = application.db;
		db.checkOrCreateTable(AppInfo.class);
	}

	public String saveOrUpdateAppInfo(AppInfo appInfo) {
		// A row with the same id means update; otherwise insert.
		AppInfo existing = getAppInfoByID(appInfo.getId());
		if (existing != null) {
			db.update(appInfo);
		} else {
			db.save(appInfo);
		}
		return appInfo.getId();
	}

	public AppInfo getAppInfoByID(String id) {
		return db.queryFrist(AppInfo.class, ":id = ?", id);
	}

	
	public AppInfo getAppInfoByAppID(String id) {
		return db.queryFrist(AppInfo.class, ":appId = ?", id);
	}
	@SuppressWarnings("unchecked")
	public List<AppInfo> getAppInfoList(String type) {
		// This default filter applies for null or unknown types. "1" or "0" filter on isInstall,
		// "NATIVE" on appType, and "class" on installed non-native apps; e.g. "NATIVE" gives
		// appType='NATIVE' order by sort.
		String sql = "1=1 and isInStore = '1' and appType<>'NATIVE' and  appType<>'URL' order by sort";
		if ("1".equals(type)) {
			sql = " isInstall ='" + 1 + "' order by sort";
		} else if ("0".equals(type)) {
			sql = " isInstall ='" + 0 + "' order by sort";
		}else if("NATIVE".equals(type)){
			sql="appType='"+type+"' order by sort";
		}else if("class".equals(type)){
			sql=" appType<>'NATIVE' and isInstall='true' order by sort";
		}
		return db.queryList(AppInfo.class, sql);
	}

	public boolean deleteAppInfoByID(String id) {
		Boolean deleted = false;
		try {
			// Returns true whenever execSQL does not throw, even if no row matched; any exception
			// yields false.
			db.getDb().execSQL("delete from MOBILE_APP where id = ?", new Object[] { id });
			deleted = true;
		} catch (Exception e) {
			return deleted;
		}
		return deleted;
	}

	public int countNum() {
		Cursor c = db.getDb().rawQuery("select count(*) from MOBILE_APP ", null);
		Integer count = 0;
		if (c.moveToNext()) {
		    count = c.getInt(0);//获取第一列的值,第一列的索引从0开始  
		}
		c.close();
		return count;
	}
}
