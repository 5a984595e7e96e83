/*
 * Reacts to phone call state broadcasts by starting or stopping the incoming-call display service,
 * unless the "callShowSwitch" secure setting turns it off. A ringing state schedules the service
 * start for 500 ms later; idle or off-hook stops the service. The context and TelephonyManager are
 * kept in fields so the delayed task can use them.
 */
package com.pelrinex.citytoken.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pelrinex.citytoken.application.CityTokenApplication;
import com.pelrinex.citytoken.util.Logger;
import com.pelrinex.citytoken.service.ShowComingService;

public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStateReceiver";
    /**
     * Static, so every receiver instance synchronizes on the same monitor. It guards only the stop
     * call and the posting of the delayed task, not the task's later run.
     */
    private static final Object LOCK = new Object();
    private TelephonyManager telephonyManager = null;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "onReceive---action = " + intent.getAction());
        this.context = context;
        //开关没有打开
        CityTokenApplication application = (CityTokenApplication) this.context.getApplicationContext();
        // A missing value defaults to "true". Boolean.valueOf returns true only for "true" in any
        // case, so any other stored string disables the feature.
        String isCallShowOpenString = application.getSecureString("callShowSwitch", "true");
        boolean isCallShowOpen = Boolean.valueOf(isCallShowOpenString);
        Logger.log(TAG, "onReceive---isCallShowOpen = " + isCallShowOpen);
        if (!isCallShowOpen) {
            return;
        }
        telephonyManager = (TelephonyManager) this.context.getSystemService(Service.TELEPHONY_SERVICE);

        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE: // 挂断
            case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
                synchronized (LOCK) {
                    Intent showcomingIntent = new Intent(this.context, ShowComingService.class);
                    this.context.stopService(showcomingIntent);
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING: // 来电
                // The extra may be absent, in which case null is passed on to the service as the
                // number.
                String phoneNumber = intent.getStringExtra("incoming_number");
                Logger.log(TAG, "onReceive---phoneNumber = " + phoneNumber);
                synchronized (LOCK) {
                    // 延迟500毫秒后启动来电显示服务
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecking means a call that was answered or ended within the 500 ms
                            // does not start the service after the stop branch has already run.
                            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
                                return;
                            }
                            Intent showcomingIntent = new Intent(PhoneStateReceiver.this.context, ShowComingService.class);
                            showcomingIntent.putExtra("phoneNumber", phoneNumber);
                            PhoneStateReceiver.this.context.startService(showcomingIntent);
                        }
                    }, 500);
                }

                break;
        }
    }

}
