// Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify); there is no
// fingerprint sensor here, so it reports no hardware. Only a test's own call to setAnswer makes a
// sensor with an enrolled finger present: each reading while identifying then matches
// (setAnswer(true)) or misses (setAnswer(false)); misses count down the allowed tries and the last
// one fails the identification. setAnswer(null) removes the sensor again.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    private static Boolean answer;

    public static void setAnswer(Boolean match) {
        answer = match;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseFingerprint.ExceptionListener exceptionListener;
    private BaseFingerprint.IdentifyListener identifyListener;
    private boolean supportAndroidL;
    private boolean hardware;
    private int maxTimes;
    private int misses;
    private boolean identifying;

    public FingerprintIdentify(Context context) {
    }

    public void setSupportAndroidL(boolean support) {
        supportAndroidL = support;
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener listener) {
        exceptionListener = listener;
    }

    public void init() {
        hardware = answer != null;
    }

    public boolean isHardwareEnable() {
        return hardware;
    }

    public boolean isRegisteredFingerprint() {
        return hardware;
    }

    public boolean isFingerprintEnable() {
        return isHardwareEnable() && isRegisteredFingerprint();
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        if (!isFingerprintEnable()) {
            return;
        }
        maxTimes = maxAvailableTimes;
        misses = 0;
        identifyListener = listener;
        resumeIdentify();
    }

    public void resumeIdentify() {
        if (identifyListener == null || misses >= maxTimes) {
            return;
        }
        identifying = true;
        handler.post(read);
    }

    public void cancelIdentify() {
        identifying = false;
        handler.removeCallbacks(read);
    }

    private final Runnable read = new Runnable() {
        @Override
        public void run() {
            if (!identifying || answer == null) {
                return;
            }
            identifying = false;
            if (answer) {
                identifyListener.onSucceed();
            } else if (++misses >= maxTimes) {
                identifyListener.onFailed(false);
            } else {
                identifyListener.onNotMatch(maxTimes - misses);
            }
        }
    };
}
