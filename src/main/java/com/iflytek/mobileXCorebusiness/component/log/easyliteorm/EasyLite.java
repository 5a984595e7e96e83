/*
 * A process-wide entry point that opens one private SQLite database file and hands out one cached
 * Dao per entity class.
 */
package com.iflytek.mobileXCorebusiness.component.log.easyliteorm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 轻量 ORM 入口：一个数据库，每个实体类一张表（表名为类名），经 getDao 取得该表的 Dao
 */
public class EasyLite {

	private static final String DB_NAME = "easylite.db";
	private static EasyLite instance;

	private final SQLiteDatabase database;
	private final Map<Class<?>, Dao<Object, ?>> daos = new HashMap<Class<?>, Dao<Object, ?>>();

	private EasyLite(Context context) {
		// Uses the application context so the singleton keeps no Activity alive; the context
		// passed to any later getInstance call is ignored.
		database = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
	}

	public static synchronized EasyLite getInstance(Context context) {
		if (instance == null) {
			instance = new EasyLite(context);
		}
		return instance;
	}

	/** 取得实体类的 Dao，首次取时建表 */
	@SuppressWarnings("unchecked")
	public synchronized <T> Dao<Object, T> getDao(Class<T> clazz) {
		// Caching makes the Dao constructor, and with it the CREATE TABLE, run once per class;
		// synchronized keeps two threads from building two Daos for the same class.
		Dao<Object, T> dao = (Dao<Object, T>) daos.get(clazz);
		if (dao == null) {
			dao = new Dao<Object, T>(database, clazz);
			daos.put(clazz, dao);
		}
		return dao;
	}
}
