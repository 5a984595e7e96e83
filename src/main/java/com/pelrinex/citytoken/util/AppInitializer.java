/*
 * Keeps the local gesture-lock record for the logged-in user in step with the app. init copies the
 * login values into the record, markBackground sets its pending-verify flag, and checkOnResume or
 * checkAndNavigate lead to verifyGesture, which opens the gesture check screen. Each step reads
 * the record afresh through ShoushipassDao by user id.
 */
package com.pelrinex.citytoken.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.dao.ShoushipassDao;
import com.pelrinex.citytoken.entity.ShoushipassInfo;
import com.pelrinex.citytoken.ui.activity.ShouShiPass.GestureVerifyActivity;

/**
 * 登录后的本地手势密码记录，以及回到前台时的手势密码验证
 */
public class AppInitializer {

	/** 登录成功：按服务端返回的手势状态与密码更新本地记录 */
	public static void init(Context context, CityTokenApplication app) {
		ShoushipassDao dao = new ShoushipassDao(context);
		ShoushipassInfo info = dao.getShoushiInfoByID(app.getLoginUserId());
		// A first login creates the record with a zero error count and an empty error time; an
		// existing record keeps its counters.
		if (info == null) {
			info = new ShoushipassInfo();
			info.setUserId(app.getLoginUserId());
			info.setErrorcount("0");
			info.setErrortime("");
		}
		info.setMobliePhone(app.getPhoneNum());
		info.setShoushipass(app.getGesturePassword());
		// Only the exact string "1" enables the lock; any other state, including null, stores "0".
		info.setIsopen("1".equals(app.getGestureState()) ? "1" : "0");
		info.setIshxverify("0");
		info.setIsmineverify("0");
		dao.saveOrUpdateShoushipassInfo(info);
		// Resets the remaining attempts held on the app to 5 on every login.
		app.setGestureChances("5");
	}

	/** 按 Home 键或锁屏：回到前台时需验证手势密码 */
	public static void markBackground(Context context, CityTokenApplication app) {
		ShoushipassDao dao = new ShoushipassDao(context);
		ShoushipassInfo info = dao.getShoushiInfoByID(app.getLoginUserId());
		if (info != null && "1".equals(info.getIsopen())) {
			info.setIshxverify("1");
			dao.saveOrUpdateShoushipassInfo(info);
		}
	}

	/** 首页回到前台：标记过需验证时打开手势验证 */
	public static void checkOnResume(Activity activity, CityTokenApplication app) {
		ShoushipassInfo info = new ShoushipassDao(activity).getShoushiInfoByID(app.getLoginUserId());
		if (info != null && "1".equals(info.getIshxverify())) {
			verifyGesture(activity, app, activity);
		}
	}

	/** 后台停留超时：打开手势验证 */
	public static void checkAndNavigate(Activity activity, CityTokenApplication app, Activity currentActivity) {
		verifyGesture(activity, app, currentActivity);
	}

	/** 已登录且开启了手势密码时打开手势验证 */
	public static void verifyGesture(Context context, CityTokenApplication app, Activity currentActivity) {
		// The user id must not be null; an empty id means nobody is logged in.
		if (app.getLoginUserId().length() == 0) {
			return;
		}
		ShoushipassInfo info = new ShoushipassDao(context).getShoushiInfoByID(app.getLoginUserId());
		if (info == null || !"1".equals(info.getIsopen())) {
			return;
		}
		// Every screen except the home screen is registered with the app before the check opens.
		if (!"ui.activity.HomeActivity".equals(currentActivity.getLocalClassName())) {
			app.addActivity(currentActivity);
		}
		Intent intent = new Intent(currentActivity, GestureVerifyActivity.class);
		intent.putExtra(GestureVerifyActivity.EXTRA_PHONE_NUMBER, app.getPhoneNum());
		context.startActivity(intent);
	}
}
