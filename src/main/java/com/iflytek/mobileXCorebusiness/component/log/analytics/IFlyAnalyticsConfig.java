/*
 * Defines the numeric event-type codes stored in each record's eventtype. It also supplies the app
 * id and channel, which fall back to AppUtil.getMetaDataValue lookups while they have not been
 * set.
 */
package com.iflytek.mobileXCorebusiness.component.log.analytics;

import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;
import com.iflytek.mobileXCorebusiness.component.log.util.AppUtil;

public class IFlyAnalyticsConfig {
    /**
     * 应用启动次数统计
     */
    public final static int APP_START_EVENT_TYPE = 1;
    /**
     * 页面启动次数统计
     */
    public final static int PAGE_START_EVENT_TYPE = 2;
    /**
     * 事件次数统计
     */
    public final static int COUNT_EVENT_TYPE = 3;
    /**
     * 事件值统计
     */
    public final static int CALCULATE_EVENT_TYPE = 4;
    /**
     * 系统日志统计
     */
    public final static int SYSTEM_LOG_EVENT_TYPE = 5;
    /**
     * 错误日志统计
     */
    public final static int ERROR_LOG_EVENT_TYPE = 6;
    /**
     *预留参数
     */
    public final static int OHTER_EVENT_TYPE = 7;

    /**
     * channel and appId stay null until their setters run, and null is what sends the getters to
     * the lookup.
     */
    private static String channel;
    private static String appId;
    private static boolean onlyWifi;


    public static void setChannel(String channel) {
        IFlyAnalyticsConfig.channel = channel;
    }

    public static void setAppId(String appId) {
        IFlyAnalyticsConfig.appId = appId;
    }

    public static String getAppId() {
        // While appId is null the lookup repeats on every call, using IFlyAnalyticsManager.context
        // with key "APP_ID" and "-1" as the default.
        return appId == null ? AppUtil.getMetaDataValue(IFlyAnalyticsManager.context, "APP_ID", "-1") : appId;
    }

    public static String getChannel() {
        // Same pattern as getAppId, with key "CHANNEL_ID" and "none" as the default.
        return channel == null ? AppUtil.getMetaDataValue(IFlyAnalyticsManager.context, "CHANNEL_ID", "none") : channel;
    }

}
