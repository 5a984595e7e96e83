/*
 * Holds the log component's settings: upload strategy, interval, data-size threshold, storage
 * target and the first-or-interval flag. Each setter writes through to SharedUtil. Each getter
 * reads back from SharedUtil, passing the in-memory field as the fallback value. Every read and
 * write uses IFlyAnalyticsManager.context, so that field must be assigned first. The wifi-only
 * flag lives in memory only, and canUploadData combines it with WifiUtil's connectivity checks to
 * decide whether an upload may go ahead.
 */
package com.iflytek.mobileXCorebusiness.component.log;

import android.content.Context;

import com.iflytek.mobileXCorebusiness.component.log.util.SharedUtil;
import com.iflytek.mobileXCorebusiness.component.log.util.WifiUtil;

public class LogConmponentConfig {
    public static boolean canDownConfig = true;
    /**
     * Only used as the fallback passed by isFirstorintervalupload; assigning this public field
     * directly does not change the stored value.
     */
    public static boolean firstOrIntervalUpload = false;

    public static int getWhitchStrategy() {
        // The field passed last is the fallback, which starts as TimeIntervalStrategy (0) or holds
        // what setWhitchStrategy last set in this process.
        return SharedUtil.getInt(IFlyAnalyticsManager.context,IUploadDataStrategy_Value,whitchStrategy);
    }

    public static void setWhitchStrategy(int whitchStrategy) {
        // The field is updated along with storage so the fallback on later reads matches the new
        // value.
        LogConmponentConfig.whitchStrategy = whitchStrategy;
        SharedUtil.putInt(IFlyAnalyticsManager.context,IUploadDataStrategy_Value,whitchStrategy);
    }

    public static long getInterval() {
        // The stored value is an int and is widened to long here; its default is 10, and no unit
        // is fixed in this class.
        return SharedUtil.getInt(IFlyAnalyticsManager.context,Interval_Value,interval);
    }

    public static void setInterval(int interval) {
        LogConmponentConfig.interval = interval;
        SharedUtil.putInt(IFlyAnalyticsManager.context,Interval_Value,interval);
    }

    public static int getDataSize() {
        return SharedUtil.getInt(IFlyAnalyticsManager.context,DataSize_Value,dataSize);
    }

    public static void setDataSize(int dataSize) {
        LogConmponentConfig.dataSize = dataSize;
        SharedUtil.putInt(IFlyAnalyticsManager.context,DataSize_Value,dataSize);
    }

    public static int getWhitchStore() {
        return SharedUtil.getInt(IFlyAnalyticsManager.context,IAnalyticsDataProcess_Value,whitchStore);
    }

    public static void setWhitchStore(int whitchStore) {
        LogConmponentConfig.whitchStore = whitchStore;
        SharedUtil.putInt(IFlyAnalyticsManager.context,IAnalyticsDataProcess_Value,whitchStore);
    }

    public static boolean isFirstorintervalupload() {
        return SharedUtil.getBoolean(IFlyAnalyticsManager.context,FirstOrIntervalUpload_Value,
                firstOrIntervalUpload);
    }

    public static void setFirstorintervalupload(boolean firstorintervalupload) {
        LogConmponentConfig.firstOrIntervalUpload = firstorintervalupload;
        SharedUtil.putBoolean(IFlyAnalyticsManager.context,FirstOrIntervalUpload_Value,firstorintervalupload);
    }

    /**
     * These are the keys the settings are saved under; renaming one leaves values saved under the
     * old key unread.
     */
    private static final String IUploadDataStrategy_Value = "IUploadDataStrategy_Value";
    private static final String Interval_Value = "Interval_Value";
    private static final String DataSize_Value = "DataSize_Value";
    private static final String IAnalyticsDataProcess_Value = "IAnalyticsDataProcess_Value";
    /**
     * The strategy codes and the store codes below reuse 0 and 1, so a stored number only means
     * something together with the getter that reads it.
     */
    private static final String FirstOrIntervalUpload_Value = "FirstOrIntervalUpload_Value";
    /**
     * 按照时间间隔策略上传数据
     */
    public final static int TimeIntervalStrategy = 0;
    /**
     * 按照数据条数上传数据
     */
    public final static int DataSizeStrategy = 1;
    /**
     * 将日志存储到指定的数据库
     */
    public final static int StoreData2DB = 0;
    /**
     * 将日志直接上传到服务器
     */
    public final static int StoreDate2Server = 1;
    /**
     * 将日志存储到文件中
     */
    public final static int StoreDate2File = 2;
    /**
     * 策略类型，默认根据时间间隔上传数据到服务器
     */
    private static int whitchStrategy = TimeIntervalStrategy;
    /**
     * 如果采用时间间隔上传数据的策略，默认设置间隔为10
     */
    private static int interval = 10;
    /**
     * 如果采用按照数据条数上传数据的策略，默认设置满10条上传数据到服务器
     */
    private static int dataSize = 10;
    /**
     * 数据存储方式，默认存储到数据库
     */
    private static int whitchStore = StoreData2DB;
    /**
     * Unlike the other settings this is not persisted, so it is false again in each new process
     * until setWifiOnly is called.
     */
    private static boolean onlyWifi = false;

    public static void setWifiOnly(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static boolean isOnlyWifi() {
        return onlyWifi;
    }

    /**
     * Returns true only when WifiUtil reports a connection and, if wifi-only is on, that
     * connection is wifi. For example, mobile data with onlyWifi true gives false, and no network
     * gives false whatever the flag.
     */
    public static boolean canUploadData(Context context) {
        boolean canUpload = true;
        if (WifiUtil.isConnectivity(context)) {
            canUpload = true;
            if (onlyWifi) {
                if (WifiUtil.isWifiConnectivity(context)) {
                    canUpload = true;
                } else {
                    canUpload = false;
                }
            }
        } else {
            canUpload = false;
        }
        return canUpload;
    }
}
