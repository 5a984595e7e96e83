// Replaces com.iflytek.android.framework.toast.BaseToast (outside framework, not served).
package com.iflytek.android.framework.toast;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

public class BaseToast {
    private static Toast toast;
    private static String lastText;
    private static long shownUntil;

    /** 同一文字仍在显示时不再重复弹出；duration 为毫秒。 */
    public static void showToastNotRepeat(Context context, String text, int duration) {
        long now = SystemClock.uptimeMillis();
        if (toast != null && now < shownUntil && text != null && text.equals(lastText)) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, length(duration));
        toast.show();
        lastText = text;
        shownUntil = now + duration;
    }

    public static void DefaultToast(Context context, String text, int duration) {
        Toast.makeText(context, text, length(duration)).show();
    }

    private static int length(int durationMs) {
        return durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
