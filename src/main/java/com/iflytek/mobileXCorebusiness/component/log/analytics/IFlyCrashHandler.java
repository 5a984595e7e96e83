/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one to fall back on. On a crash it shows an optional toast on a helper looper thread and gathers
 * the package version and every Build field into a Properties table. It turns these and the stack
 * traces into an error-type AnalyticsBaseDataBean, serializes it with Gson and hands the JSON to
 * the processor given to setDataProcessHandler. It then runs IFlyAnalyticsManager.recovery, closes
 * the click-agent session and kills the process. Callers use getInstance then init, and must call
 * setDataProcessHandler before a crash is reported.
 */
package com.iflytek.mobileXCorebusiness.component.log.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.mobileXCorebusiness.component.log.IFlyAnalyticsManager;
import com.iflytek.mobileXCorebusiness.component.log.modle.AnalyticsBaseDataBean;
import com.iflytek.mobileXCorebusiness.component.log.store.IAnalyticsDataProcess;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class IFlyCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
    public static final boolean DEBUG = false;
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String STACK_TRACE = "STACK_TRACE";
    /**
     * Created lazily by getInstance; the processor and toast text are static, so they are shared
     * no matter which instance is used.
     */
    private static IFlyCrashHandler INSTANCE;
    private static String errtip;
    private static IAnalyticsDataProcess mIAnalyticsDataProcess;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    /**
     * Entries are added and never removed, so data from an earlier collection stays in later
     * reports.
     */
    private Properties mDeviceCrashInfo = new Properties();

    private IFlyCrashHandler() {
    }

    public static IFlyCrashHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new IFlyCrashHandler();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The previous handler is saved before being replaced so crashes that handleException
        // declines can still be passed on to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 全局化异常 异常处理类
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
            IFlyAnalyticsManager.recovery();
        } else {
            try {
                // The pause gives the toast thread time to show before the process is killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error : ", e);
            }
            // 退出程序
            IFlyAnalyticsManager.recovery();
            IFlyclickAgent.onKillProcess(mContext);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 自定义异常处理方法
     *
     * @param ex
     * @return
     */
    private boolean handleException(Throwable ex) {
        // A null exception counts as handled, so the caller kills the process without recording
        // anything.
        if (ex == null) {
            Log.w(TAG, "handleException --- ex==null");
            return true;
        }
        final String msg = ex.getLocalizedMessage();
        // Without a message nothing is reported, and the caller falls back to the previous handler
        // if there is one.
        if (msg == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // Toast needs a Looper on the showing thread, so a fresh thread prepares one and
                // loops; loop does not return, which keeps the thread alive until the process
                // dies.
                Looper.prepare();
                if (errtip != null) {
                    Toast mToast = Toast.makeText(mContext, errtip, Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                }
                Looper.loop();
            }
        }.start();

        // The device info must be collected before getCrashInfoMsg, which reads mDeviceCrashInfo.
        collectCrashDeviceInfo(mContext);

        // 交给日志数据处理器
        mIAnalyticsDataProcess.process(getCrashInfoMsg(ex));
        return true;
    }

    private String getCrashInfoMsg(Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            // Appends each cause in turn, walking the chain until getCause returns null.
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // 记录错误信息
        String stacktraceAsString = result.toString();
        printWriter.close();
        mDeviceCrashInfo.put("EXEPTION", ex.getLocalizedMessage());
        mDeviceCrashInfo.put("message", ex.getMessage());
        Set<Map.Entry<Object, Object>> entrySet = mDeviceCrashInfo.entrySet();
        Map<String, String> extraData = new HashMap<String, String>();
        // extraData is copied before STACK_TRACE is added, so extradata holds the version, Build
        // fields, EXEPTION and message but not the trace, while desc, built from the full table,
        // includes it.
        for (Map.Entry<Object, Object> entry : entrySet) {
            // Concatenating with "" turns keys and values into strings, with null becoming "null".
            extraData.put("" + entry.getKey() + "", "" + entry.getValue());
        }
        mDeviceCrashInfo.put(STACK_TRACE, stacktraceAsString);
        AnalyticsBaseDataBean mAnalyticsBaseDataBean = new AnalyticsBaseDataBean();
        mAnalyticsBaseDataBean.date = System.currentTimeMillis();
        mAnalyticsBaseDataBean.eventid = "error_log";
        mAnalyticsBaseDataBean.eventtype = IFlyAnalyticsConfig.ERROR_LOG_EVENT_TYPE;
        mAnalyticsBaseDataBean.extradata = extraData;
        mAnalyticsBaseDataBean.desc = mDeviceCrashInfo.toString();

        return new Gson().toJson(mAnalyticsBaseDataBean);
    }

    public void collectCrashDeviceInfo(Context ctx) {
        PackageManager mPackageManager = ctx.getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (mPackageInfo != null) {
                // A missing versionName is recorded as "not set" so the key is always present when
                // package info is found.
                mDeviceCrashInfo.put(VERSION_NAME, mPackageInfo.versionName == null ? "not set" : mPackageInfo.versionName);
                mDeviceCrashInfo.put(VERSION_CODE, "" + mPackageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error while collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Each declared Build field is read with get(null); any field that cannot be read
                // is logged and skipped, and the loop goes on.
                mDeviceCrashInfo.put(field.getName(), "" + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "Error while collect crash info", e);
            }
        }
    }

    public static void setErrorMessageTip(String errtip) {
        IFlyCrashHandler.errtip = errtip;
    }

    public static void setDataProcessHandler(IAnalyticsDataProcess iAnalyticsDataProcess) {
        IFlyCrashHandler.mIAnalyticsDataProcess = iAnalyticsDataProcess;
    }
}
