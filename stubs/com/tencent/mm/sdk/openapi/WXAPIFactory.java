// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Billing stand-in: WeChat
// counts as installed only when its package is installed (on these machines it is not, so the app
// reads "not paid"); sendReq then only records the request (getLastReq) and no payment is made.
// WeChat's answer reaches the app through the app's own pay-result broadcast, which only a test sends.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static BaseReq lastReq;

    public static BaseReq getLastReq() {
        return lastReq;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                lastReq = req;
                return true;
            }
        };
    }
}
