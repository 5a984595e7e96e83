package com.iflytek.mobileXCorebusiness.base.application;

import android.app.Application;
import android.content.Context;

import com.iflytek.android.framework.db.DbHelper;

/**
 * 业务框架的 Application 基类：持有各 DAO 共用的 DbHelper（由子类创建）及应用上下文
 */
public class BaseBusApplication extends Application {

	private static BaseBusApplication sApplication;

	/** 各 DAO 共用的数据库 */
	public DbHelper db;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
	}

	/** 应用上下文，onCreate 之前为 null */
	public static Context getAppContext() {
		return sApplication;
	}
}
