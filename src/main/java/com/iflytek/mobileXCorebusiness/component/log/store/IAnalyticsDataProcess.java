/*
 * Contract for a local store of JSON log entries: adding entries, reading all of them or a
 * time-bounded batch, counting them, and removing all, one or several.
 */
package com.iflytek.mobileXCorebusiness.component.log.store;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计日志的存储与读取
 */
public interface IAnalyticsDataProcess {

	/** 处理（保存或上传）一条 JSON 格式的日志 */
	void process(String dataJson);

	JSONArray getAnalyticsData();

	/** 取不晚于 date 的最早 dataSize 条 */
	JSONArray getAnalyticsDataByTime(long date, int dataSize);

	int getAnalyticsDataCount();

	void removeAnalyticsData();

	void removeAnalyticsData(JSONObject jsonObject);

	void removeAnalyticsDatas(JSONArray jsonArray);
}
