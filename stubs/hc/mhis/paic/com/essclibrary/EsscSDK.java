// Stand-in for the PingAn e-social-security-card SDK's EsscSDK (hc.mhis.paic.com.essclibrary); the
// card service is not reachable here. startSdk keeps the url it was started with (getLastUrl); the
// SDK's screens are absent, so the callback gets only the result a test sets with setResult (a JSON
// text such as {"actionType":"001"}), on the main thread; with none set the user has left the SDK
// without a result and nothing is reported.
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class EsscSDK {
    private static final EsscSDK INSTANCE = new EsscSDK();
    private static String result;
    private String lastUrl;

    public static EsscSDK getInstance() {
        return INSTANCE;
    }

    public static void setResult(String json) {
        result = json;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void startSdk(Activity activity, String url, final ESSCCallBack callBack) {
        lastUrl = url;
        final String r = result;
        if (r != null && callBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onESSCResult(r);
                }
            });
        }
    }
}
