/*
 * Stores app entries in the MOBILE_APPS table through the application's shared DbHelper; each
 * instance checks or creates the table when it is built. A single entry is looked up by id, then
 * updated or inserted. A whole list is inserted by one compiled statement inside a single
 * transaction. Queries filter on appId, cardId, pageId, install flag or type, and most order by
 * sort.
 */
package com.pelrinex.citytoken.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelrinex.citytoken.entity.AppsInfo;
import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.base.application.BaseBusApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * app info data access
 */
public class AppsDao {

		private BaseBusApplication ap;
		DbHelper db;
		 
		/**
		 * Takes the DbHelper held by the application object, so DAOs built from any Context share
		 * one database; the cast requires the Application class to be a BaseBusApplication.
		 */
		public AppsDao(Context context){
			this.ap = (BaseBusApplication)context.getApplicationContext();
			this.db = ap.db;
			db.checkOrCreateTable(AppsInfo.class);
		}
		
		/**
		 * 保存或更新应用
		 * @param info
		 * @return
		 */
		public String saveOrUpdateAppInfo(AppsInfo info){
			// Keyed on the caller-supplied id: a stored row with that id is updated, otherwise the
			// entity is saved as given, and the returned id is the one passed in.
			if(getAppInfoByID(info.getId()) != null){
				db.update(info);
			}else{
				db.save(info);
			}
			
		return info.getId();
		}
		
		/**
		 * 保存或更新应用列表
		 * @param info_list
		 * @return
		 */
		public boolean saveOrUpdateAppInfoList(List<AppsInfo> info_list){
			SQLiteStatement stat = null;
			SQLiteDatabase database = null;
			if(info_list!=null&&info_list.size()>0){
				db.checkOrCreateTable(AppsInfo.class);
				database = db.getDb();
				try{
					// Every row is a plain insert of all seventeen columns; unlike
					// saveOrUpdateAppInfo, nothing looks up an existing id first.
					stat =database.compileStatement("insert into MOBILE_APPS" +
							"(id,appId,appType,appName,appImg,appUrl,appDLUrl,appVersion,isNew,description," +
							"isInstall,appPackage,updataTime,sort,isInStore,resName,cardId)" +
							"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
					// One transaction wraps the whole list: an early return or an exception skips
					// setTransactionSuccessful, so endTransaction in the finally block rolls back
					// every row of the batch.
					database.beginTransaction();
					for(int i=0;i<info_list.size();i++){
						AppsInfo info = info_list.get(i);
						// Android's bindString rejects null, so a null field throws, and the catch
						// below turns that into a rolled-back batch and a false result.
						stat.bindString(1, info.getId());
						stat.bindString(2, info.getAppId());
						stat.bindString(3, info.getAppType());
						stat.bindString(4, info.getAppName());
						stat.bindString(5, info.getAppImg());
						stat.bindString(6, info.getAppUrl());
						stat.bindString(7, info.getAppDLUrl());
						stat.bindString(8, info.getAppVersion());
						stat.bindString(9, info.getIsNew());
						stat.bindString(10, info.getDescription());
						stat.bindString(11, info.getIsInstall());
						stat.bindString(12, info.getAppPackage());
						stat.bindString(13, info.getUpdataTime());
						stat.bindString(14, info.getSort());
						stat.bindString(15, info.getIsInStore());
						stat.bindString(16, info.getResName());
						stat.bindString(17, info.getCardId());
						// executeInsert returns -1 when a row fails, and returning here leaves the
						// transaction unmarked.
						long id = stat.executeInsert();
						if(id<0){
							return false;
						}
					}
					database.setTransactionSuccessful();
					return true;
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(stat!=null){
						stat.close();
					}
					try{
						if (db!=null){
							database.endTransaction();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			return false;
		}
		
		/**
		 * 获取指定编号的应用
		 * @param id
		 * @return
		 */
		public AppsInfo getAppInfoByID(String id){
			return db.queryFrist(AppsInfo.class, ":id = ?", id);
		}
		
		/**
		 * 获取指定编号的应用
		 * @param appId
		 * @return
		 */
		public AppsInfo getAppInfoByAppID(String appId){
			return db.queryFrist(AppsInfo.class, ":appId = ?", appId);
		}
		
		/**
		 * 应用搜索
		 * @param appName
		 * @return
		 */
		public List<AppsInfo> getAppInfoByAppName(String appName){
			StringBuffer sqlBuilder = new StringBuffer();
			List<AppsInfo> app_list = new ArrayList<AppsInfo>();
			// A blank name drops the name filter and lists every app with isInStore='1'; otherwise
			// only exact name matches are returned, both sorted by sort ascending.
			if(!StringUtils.isBlank(appName)){
				sqlBuilder.append(":appName = ? and isInStore='1' order by sort asc");
			}else{
				sqlBuilder.append("1=1 and isInStore='1' order by sort asc");
			}
			app_list = db.queryList(AppsInfo.class, sqlBuilder.toString(), appName);
			return app_list;
		}
		
		public List<AppsInfo> getAppInfoByCardId(String cardId){
			StringBuffer sqlBuilder = new StringBuffer();
			List<AppsInfo> app_list = new ArrayList<AppsInfo>();
			if(!StringUtils.isBlank(cardId)){
				sqlBuilder.append(":cardId = ? and isInStore='1' order by sort asc");
			}else{
				sqlBuilder.append("1=1 and isInStore='1' order by sort asc");
			}
			app_list = db.queryList(AppsInfo.class, sqlBuilder.toString(), cardId);
			return app_list;
		}
		
		/**
		 * 获取应用列表
		 * @param type
		 * @return
		 */
		public List<AppsInfo> getAppInfoList(String type){
			List<AppsInfo> app_list = new ArrayList<AppsInfo>();
			String sql;
			// Maps the type code to a where clause: "class" gives apps not of type NATIVE whose
			// isInstall is the text 'true', while null or an unlisted code gives everything except
			// NATIVE and HTML apps.
			if("1".equals(type)){
				sql = "isInstall ='1' order by sort";
			}else if("0".equals(type)){
				sql = "isInstall ='0' order by sort";
			}else if("NATIVE".equals(type)){
				sql = "appType='NATIVE' order by sort";
			}else if("home".equals(type)){
				sql = "appType='home' order by sort";
			}else if("class".equals(type)){
				sql = "appType<>'NATIVE' and isInstall='true' order by sort";
			}else{
				sql = "1=1 and appType<>'NATIVE' and  appType<>'HTML' order by sort";
			}
			app_list = db.queryList(AppsInfo.class, sql);
			return app_list;
		}
		
		public List<AppsInfo> getAppInfoListByPageId(String pageId){
			return db.queryList(AppsInfo.class,":pageId = ? order by sort asc", pageId);
		}
		
		/**
		 * 删除指定编号的应用
		 * @param id
		 * @return
		 */
		public boolean deleteAppInfoByID(String id){
			try {
				db.getDb().execSQL("delete from MOBILE_APPS where id =?", new Object[]{id});
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		/**
		 * 计算应该中数据数量
		 * @return
		 */
		public int countNum() {
			Cursor cursor;
			// count(*) always yields exactly one row, so the zero default only covers an empty
			// cursor.
			cursor = db.getDb().rawQuery("select count(*) from MOBILE_APPS ", null);
			Integer num=0;
			if(cursor.moveToNext()){
				num = cursor.getInt(0);
			}
			cursor.close();
			return num;
		}
		/**
		 * 删除应用表中所有数据
		 */
		public void deleteAllData() {
			// A null where clause deletes every row but keeps the table.
			db.getDb().delete("MOBILE_APPS", null, null);
		}
}
