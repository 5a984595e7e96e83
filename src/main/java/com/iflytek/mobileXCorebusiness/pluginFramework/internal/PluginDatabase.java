/*
 * Keeps one row per installed plugin in the plugin table of plugin.db. It uses the CommonDatabase
 * helpers for the SQL and maps rows to PluginSqlInfo through the two overrides. Plugins are looked
 * up by pluginId. Every write builds its row through row, so the stored cache path always comes
 * from PluginFileHelper for that id, and insert starts the install type at 0.
 */
package com.iflytek.mobileXCorebusiness.pluginFramework.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSqlInfo;
import com.iflytek.mobileXCorebusiness.pluginFramework.entities.PluginSummary;
import com.iflytek.mobileXCorebusiness.pluginFramework.interfaces.IPlugin;

import java.util.List;

/**
 * 插件数据表：记录已安装插件的 id、缓存目录、版本和安装方式
 */
class PluginDatabase extends CommonDatabase<PluginSqlInfo> {

	private static final String DB_NAME = "plugin.db";
	private static final String TABLE = "plugin";
	private static final String PLUGIN_ID = "pluginId";
	private static final String PLUGIN_PATH = "pluginPath";
	private static final String VERSION = "version";
	private static final String INSTALL_TYPE = "installType";
	private static final String WHERE_PLUGIN_ID = PLUGIN_ID + "=?";

	PluginDatabase(Context context) {
		super(context, DB_NAME);
		open(context);
		// The table has the base id column plus pluginId, pluginPath, version and installType.
		// pluginId carries no unique constraint, so the lookups in first and contains take the
		// first matching row.
		createTable(SQL_CREATE + TABLE + SQL_LEFT_KUO + COLUMN_ID + SQL_INTEGERID + SQL_SEP + PLUGIN_ID + SQL_TEXT
				+ SQL_SEP + PLUGIN_PATH + SQL_TEXT + SQL_SEP + VERSION + " INTEGER " + SQL_SEP + INSTALL_TYPE
				+ " INTEGER " + SQL_RIGHT_KUO);
	}

	boolean contains(IPlugin plugin) {
		return first(plugin.getPluginId()) != null;
	}

	void insert(IPlugin plugin) {
		insert(row(plugin.getPluginId(), plugin.getPluginVersion(), 0), TABLE);
	}

	/** 更新版本，保留安装方式 */
	void update(IPlugin plugin) {
		// When no row exists for the id, the install type written is 0.
		PluginSqlInfo old = first(plugin.getPluginId());
		update(row(plugin.getPluginId(), plugin.getPluginVersion(), old == null ? 0 : old.getInstallType()),
				WHERE_PLUGIN_ID, new String[] {plugin.getPluginId()}, TABLE);
	}

	void update(PluginInfo info, int installType) {
		PluginSummary summary = info.getPluginSummary();
		update(row(summary.getId(), summary.getVersion(), installType), WHERE_PLUGIN_ID, new String[] {summary.getId()},
				TABLE);
	}

	void delete(IPlugin plugin) {
		delete(plugin.getPluginId());
	}

	void delete(String pluginId) {
		delete(WHERE_PLUGIN_ID, new String[] {pluginId}, TABLE);
	}

	List<PluginSqlInfo> queryAllPlugins() {
		return queryAll(TABLE);
	}

	List<PluginSqlInfo> queryPluginById(String pluginId) {
		return query(WHERE_PLUGIN_ID, new String[] {pluginId}, TABLE);
	}

	/** 表中记录与插件信息的 id 和版本一致 */
	boolean checkSqlData(PluginInfo info, PluginSqlInfo sqlInfo) {
		PluginSummary summary = info.getPluginSummary();
		// False when the summary or its id is null. A summary with version 3 checked against a row
		// holding version 2 is also false, so the stored record no longer counts as matching.
		return summary != null && summary.getId() != null && summary.getId().equals(sqlInfo.getPluginId())
				&& summary.getVersion() == sqlInfo.getVersion();
	}

	private PluginSqlInfo first(String pluginId) {
		List<PluginSqlInfo> list = queryPluginById(pluginId);
		// Gives null for both an empty and a null query result.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private PluginSqlInfo row(String pluginId, int version, int installType) {
		return new PluginSqlInfo(pluginId, PluginFileHelper.getPluginCacheDir(mContext, pluginId), version,
				installType);
	}

	@Override
	protected ContentValues obtainContentValues(PluginSqlInfo o) {
		// The base id column is left out so that the database assigns it.
		ContentValues values = new ContentValues();
		values.put(PLUGIN_ID, o.getPluginId());
		values.put(PLUGIN_PATH, o.getPluginPath());
		values.put(VERSION, o.getVersion());
		values.put(INSTALL_TYPE, o.getInstallType());
		return values;
	}

	@Override
	protected PluginSqlInfo obtainDBObject(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException if any of the four columns is
		// missing from the cursor.
		return new PluginSqlInfo(cursor.getString(cursor.getColumnIndexOrThrow(PLUGIN_ID)),
				cursor.getString(cursor.getColumnIndexOrThrow(PLUGIN_PATH)),
				cursor.getInt(cursor.getColumnIndexOrThrow(VERSION)),
				cursor.getInt(cursor.getColumnIndexOrThrow(INSTALL_TYPE)));
	}
}
