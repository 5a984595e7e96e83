/*
 * Records usage events as JSON strings built from AnalyticsBaseDataBean and passes them to the
 * processor set by setIProceeData, which IFlyAnalyticsManager.initLogConfig supplies. onResume
 * cancels any pending timeout and opens a session if none is open. onPause starts a countdown of
 * sessionTimeOut milliseconds, and when it finishes sessionOver emits one app_start record with
 * the session's length. onPageStart and onPageEnd pair up by page name, and the onEvent and
 * onEventValue overloads emit count and value records at once. All state is static and shared by
 * every caller.
 */
package com.iflytek.mobileXCorebusiness.component.log.analytics;

import android.content.Context;
import android.os.CountDownTimer;

import com.iflytek.mobileXCorebusiness.component.log.modle.AnalyticsBaseDataBean;
import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;
import com.iflytek.mobileXCorebusiness.component.log.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class IFlyclickAgent {
    private static long sessionStartTime;//启动时间
    private static long sessionEndTime;//退出时间
    private static boolean sessionStart;//是否在有效的使用时间内 true是 false否
    /**
     * Defaults to 30 s. The timer is built once, at the first onPause, with the value then in
     * effect, so later setSessionContinueMillis calls do not change it.
     */
    private static long sessionTimeOut = 30 * 1000;//page视为暂停时间限制
    private static CountDownTimer sessionTimeOutCountDownTimer;//倒计时器
    private static Map<String, Long> pageStartTime = new HashMap<String, Long>();//记录页面时间开始时间，key为页面名字，value为时间
    private static IAnalyticsDataProcess m_IAnalyticsDataProcess;//日志数据处理handler
    /**
     * Name of the last page passed to onPageEnd; it goes into the next page record's desc and
     * starts empty.
     */
    private static String beforePage = "";//上一页面名称
    //业务识别
    private static String businessId = "";
    public static void onResume(Context ctx) {
        // Cancelling the countdown lets a pause followed by a resume within the timeout, such as a
        // screen switch, stay in one session.
        if (sessionTimeOutCountDownTimer != null) {
            sessionTimeOutCountDownTimer.cancel();
        }

        // The start time is set only when no session is open, so resumes inside a session keep the
        // original start.
        if (!sessionStart) {
            sessionStart = true;
            sessionStartTime = System.currentTimeMillis();//用来统计
        }

    }

    public static void onPause(Context ctx) {
        // The timer is created lazily and reused; start() restarts the countdown from its full
        // length.
        if (sessionTimeOutCountDownTimer == null) {
            sessionTimeOutCountDownTimer = new CountDownTimer(sessionTimeOut, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {

                    sessionOver();
                }

            };
        }
        sessionTimeOutCountDownTimer.start();//倒计时启动
    }

    public static void sessionOver() {
        sessionEndTime = System.currentTimeMillis();
        AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
        mAnalyticsBaseDataBean.desc = "app_start";
        mAnalyticsBaseDataBean.eventid = "app_start";
        mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.APP_START_EVENT_TYPE;
        // date is now minus duration, which is the session start: a session from 1000 ms to 61000
        // ms gives duration 60000 and date about 1000. If no session was open, sessionStartTime is
        // 0, so duration is the whole current time and date comes out near 0.
        mAnalyticsBaseDataBean.duration = sessionEndTime - sessionStartTime;
        mAnalyticsBaseDataBean.date = System.currentTimeMillis() - mAnalyticsBaseDataBean.duration;
        m_IAnalyticsDataProcess.process(JsonUtil.toJson(mAnalyticsBaseDataBean));
        // Resetting here makes the next onResume open a new session.
        sessionStart = false;//结束session
        sessionStartTime = 0;
        sessionEndTime = 0;
    }

    public static void onPageStart(String pageName) {
        // Calling this again with the same name overwrites the start time, and entries are never
        // removed, so a second onPageEnd measures from the same start.
        pageStartTime.put(pageName, System.currentTimeMillis());//记录相应页面开始的时间
    }

    public static void onPageEnd(String eventid) {
        Long starttime = pageStartTime.get(eventid);
        // With no matching onPageStart nothing is emitted, but beforePage is still updated below.
        if (starttime != null) {
            AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
            // Unlike sessionOver, date here is the end time of the page visit.
            mAnalyticsBaseDataBean.date = System.currentTimeMillis();
            mAnalyticsBaseDataBean.desc = beforePage;
            mAnalyticsBaseDataBean.eventid = eventid;
            mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.PAGE_START_EVENT_TYPE;
            mAnalyticsBaseDataBean.duration = System.currentTimeMillis() - starttime;//统计使用的时间
            m_IAnalyticsDataProcess.process(JsonUtil.toJson(mAnalyticsBaseDataBean));
        }
        beforePage = eventid;//重置页面名字
    }

    public static void setSessionContinueMillis(long millis) {
        sessionTimeOut = millis;
    }

    public static void onEvent(Context ctx, String eventID) {
        AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
        mAnalyticsBaseDataBean.date = System.currentTimeMillis();
        mAnalyticsBaseDataBean.eventid = eventID;
        // Count records carry no duration, only the time and event id.
        mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.COUNT_EVENT_TYPE;
        m_IAnalyticsDataProcess.process(JsonUtil.toJson(mAnalyticsBaseDataBean));
    }

    public static void onEvent(Context ctx, String eventID, Map<String, String> extradata) {
        AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
        mAnalyticsBaseDataBean.date = System.currentTimeMillis();
        mAnalyticsBaseDataBean.eventid = eventID;
        mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.COUNT_EVENT_TYPE;
        mAnalyticsBaseDataBean.extradata = extradata;
        m_IAnalyticsDataProcess.process(JsonUtil.toJson(mAnalyticsBaseDataBean));
    }

    public static void onEventValue(Context ctx, String eventID, long duration) {
        AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
        mAnalyticsBaseDataBean.date = System.currentTimeMillis();
        mAnalyticsBaseDataBean.eventid = eventID;
        // Value records store the caller's duration as given; nothing is measured here.
        mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.CALCULATE_EVENT_TYPE;
        mAnalyticsBaseDataBean.duration = duration;
        m_IAnalyticsDataProcess.process(JsonUtil.toJson(mAnalyticsBaseDataBean));
    }

    public static void onEventValue(Context ctx, String eventID, Map<String, String> extradata, long duration) {
        AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
        mAnalyticsBaseDataBean.date = System.currentTimeMillis();
        mAnalyticsBaseDataBean.eventid = eventID;
        mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.CALCULATE_EVENT_TYPE;
        mAnalyticsBaseDataBean.extradata = extradata;
        mAnalyticsBaseDataBean.duration = duration;
        m_IAnalyticsDataProcess.process(JsonUtil.toJson(mAnalyticsBaseDataBean));
    }

    public static void onKillProcess(Context ctx) {
        // Called from IFlyCrashHandler so the open session is recorded before the process is
        // killed.
        sessionOver();
    }

    public static void setIProceeData(IAnalyticsDataProcess iProceeData) {
        IFlyclickAgent.m_IAnalyticsDataProcess = iProceeData;

    }

    public static void updateOnlineConfig(Context context) {

    }

    public static void updateOnlineConfig(String eventName) {

    }

    public static String getBusinessId() {
        return businessId;
    }

    /**
     * 设置业务识别码
     * @param businessId 业务识别码
     */
    public static void setBusinessId(String businessId) {
        IFlyclickAgent.businessId = businessId;
    }
}
