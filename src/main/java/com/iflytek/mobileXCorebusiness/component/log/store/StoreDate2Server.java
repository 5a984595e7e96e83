/*
 * Sends each analytics record to the server and falls back to a local database store when sending
 * is skipped or fails. The fallback store comes from StoreFactory.create(0), and every read and
 * remove call is passed straight to it. process decodes the record and stores records with
 * eventtype 6 locally only. If uploading is not allowed by LogConmponentConfig, it stores locally;
 * otherwise it uploads and stores locally when the response status is not "1".
 */
package com.iflytek.mobileXCorebusiness.component.log.store;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;
import com.iflytek.mobileXCorebusiness.component.log.LogConmponentConfig;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ResponseData;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ResponseListener;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ServerApi;
import com.iflytek.mobileXCorebusiness.component.log.modle.AnalyticsBaseDataBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 数据存储到服务器<br/>
 * <ul>
 * <li>如果存储失败缓存起来；</li>
 * </ul>
 */
public class StoreDate2Server implements IAnalyticsDataProcess {

	private Context mContext;

	/**
	 * Package-visible field that the anonymous response listener in process also reaches.
	 */
	IAnalyticsDataProcess mIAnalyticsDataProcess;

	public StoreDate2Server(Context context) {
		// 本地缓存固定使用数据库，避免再次创建服务器存储导致无限递归
		mIAnalyticsDataProcess = StoreFactory.create(0);

		this.mContext = context;
	}

	@Override
	public JSONArray getAnalyticsData() {
		return mIAnalyticsDataProcess.getAnalyticsData();
	}

	@Override
	public JSONArray getAnalyticsDataByTime(long date, int dataSize) {
		return mIAnalyticsDataProcess.getAnalyticsDataByTime(date, dataSize);
	}

	@Override
	public int getAnalyticsDataCount() {
		return mIAnalyticsDataProcess.getAnalyticsDataCount();
	}

	@Override
	public void removeAnalyticsData() {
		mIAnalyticsDataProcess.removeAnalyticsData();
	}

	@Override
	public void process(final String json) {

		Gson jsonConverter = new Gson();
		AnalyticsBaseDataBean analyticsBaseDataBean = jsonConverter.fromJson(json, AnalyticsBaseDataBean.class);

		// eventtype 为 6 的数据直接存储到本地
		if (analyticsBaseDataBean.eventtype == 6) {
			mIAnalyticsDataProcess.process(json);
			return;
		}

		if (!LogConmponentConfig.canUploadData(IFlyAnalyticsManager.context)) {// 当前不允许上传日志到服务端时
			mIAnalyticsDataProcess.process(json);
		} else {
			// A single record is wrapped into a one-element JSON array, for example {"id":1}
			// becomes [{"id":1}].
			ServerApi.uploadData("[" + json + "]", new ResponseListener() {
				@Override
				public void onResponse(ResponseData response) {
					// Any status other than "1", null included, counts as a failure, and the
					// record is cached locally for a later retry.
					if (!"1".equals(response.getStatus())) {
						mIAnalyticsDataProcess.process(json);
					}
				}
			});
		}

	}

	@Override
	public void removeAnalyticsDatas(JSONArray jsonArray) {
		mIAnalyticsDataProcess.removeAnalyticsDatas(jsonArray);
	}

	@Override
	public void removeAnalyticsData(JSONObject jsonObject) {
		mIAnalyticsDataProcess.removeAnalyticsData(jsonObject);
	}
}
