// Stand-in for the UnionPay plugin entry UPPayAssistEx (com.unionpay). Billing stand-in: the pay
// plugin is not installed here, so startPay answers PLUGIN_NOT_FOUND (-1), which the app reads as
// not paid, and installUPPayPlugin only hands the system installer an install request
// (ACTION_INSTALL_PACKAGE), which installs nothing here. Only a test's own call to setPayResult makes the
// plugin present: startPay then answers 0 and hands the calling activity, on the main thread,
// onActivityResult(REQUEST_CODE, RESULT_OK, data) with data's "pay_result" = the set result
// ("success", "fail" or "cancel"), as the plugin's screen would.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;
    public static final int REQUEST_CODE = 10;
    private static String payResult;

    public static void setPayResult(String result) {
        payResult = result;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        final String result = payResult;
        if (result == null || !(context instanceof Activity)) {
            return PLUGIN_NOT_FOUND;
        }
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }

    public static boolean installUPPayPlugin(Context context) {
        context.startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE));
        return true;
    }
}
