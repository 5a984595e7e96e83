package com.iflytek.mobileXCorebusiness.component.log.uploadstrategy;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;

/**
 * 日志上传策略
 */
public interface IUploadDataStrategy {

	/** 按策略把 process 中的日志上传 */
	void uploadStrategy(Context context, IAnalyticsDataProcess process);

	/** 停止待执行的上传 */
	void recovery();
}
