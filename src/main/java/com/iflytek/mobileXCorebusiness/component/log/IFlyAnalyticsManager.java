/*
 * Wires up the analytics pipeline as static state. initializer or initStrageConfig hands the
 * server URL and online flag to ServerApi. initLogConfig takes a data processor from StoreFactory
 * and an upload strategy from StrategyFactory, and shares the processor with IFlyclickAgent.
 * execute and recovery then delegate to that strategy. Nothing here assigns the public context
 * field, so callers must set it themselves, and initLogConfig must run before execute or recovery
 * can do anything.
 */
package com.iflytek.mobileXCorebusiness.component.log;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.component.log.analytics.IFlyclickAgent;
import com.iflytek.mobileXCorebusiness.component.log.httputil.ServerApi;
import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;
import com.iflytek.mobileXCorebusiness.component.log.store.StoreFactory;
import com.iflytek.mobileXCorebusiness.component.log.uploadstrategy.IUploadDataStrategy;
import com.iflytek.mobileXCorebusiness.component.log.uploadstrategy.StrategyFactory;

public class IFlyAnalyticsManager {

    public static Context context = null;
    /**
     * 待处理日志数据
     */
    private static IAnalyticsDataProcess mIAnalyticsDataProcess;
    /**
     * 策略
     */
    private static IUploadDataStrategy mUploadDataStrategy;

    /**
     * 需要设置的参数
     *
     * @param strUrl    url to app server.
     * @param isOnLineApp is online mode if set true.
     */
    public static void initializer(String strUrl, Boolean isOnLineApp) {
        initStrageConfig(strUrl, isOnLineApp);
    }

    public static void initStrageConfig(String strUrl, Boolean isOnLineApp) {
        // The new instance is not kept; only its constructor's effect of storing the address is
        // used, and that has to happen before the static initStrageConfig call.
        new ServerApi(strUrl, isOnLineApp);//保存服务器地址
        ServerApi.initStrageConfig();
    }

    private static void setIAnalyticsDataProcess(IAnalyticsDataProcess iAnalyticsDataProcess) {
        mIAnalyticsDataProcess = iAnalyticsDataProcess;
        // Events recorded through IFlyclickAgent go to this same processor, so the agent can only
        // log once this has run.
        IFlyclickAgent.setIProceeData(mIAnalyticsDataProcess);
    }

    /**
     * 初始化设置
     */
    public static void initLogConfig() {
        mIAnalyticsDataProcess = StoreFactory.create();
        mUploadDataStrategy = StrategyFactory.getStrategy();
        setIAnalyticsDataProcess(mIAnalyticsDataProcess);
        setStrategyMode(mUploadDataStrategy);
    }

    public static void execute() {
        // Passes whatever processor initLogConfig stored, which is still null if it has not run.
        uploadData(mIAnalyticsDataProcess);
    }


    /**
     * 按照策略上传数据
     *
     * @param dataProcess
     */
    private static void uploadData(IAnalyticsDataProcess dataProcess) {
        // Without initLogConfig the strategy is null, so execute quietly does nothing.
        if (mUploadDataStrategy != null) {
            mUploadDataStrategy.uploadStrategy(context, dataProcess);
        }
    }

    /**
     * 设置策略
     */
    private static void setStrategyMode(IUploadDataStrategy uploadDataStrategy) {
        mUploadDataStrategy = uploadDataStrategy;
    }

    /**
     * 由于程序crash等异常程序退出导致数据丢失
     * 如果需要重新处理上次运行程序crash丢失的日志数据
     */
    public static void recovery() {
        // IFlyCrashHandler calls this while handling a crash; like execute, it does nothing until
        // initLogConfig has set a strategy.
        if (mUploadDataStrategy != null) {
            mUploadDataStrategy.recovery();
        }
    }
}
