// Stand-in for the Tencent XG push SDK's XGPushManager (com.tencent.android.tpush); there is no push
// service here. registerPush hands the callback, on the main thread, the token a test set with
// setToken, else a token made once for this install and kept. deliverTextMessage sends a text
// message to the app's receivers as the push service would (the receiver must listen for
// XGPushBaseReceiver.ACTION_PUSH_MESSAGE).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {
    private static String token;

    public static void setToken(String newToken) {
        token = newToken;
    }

    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String t = token != null ? token : installToken(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(t, 0);
            }
        });
    }

    private static String installToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String t = sp.getString("token", null);
        if (t == null) {
            t = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", t).apply();
        }
        return t;
    }

    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }
}
