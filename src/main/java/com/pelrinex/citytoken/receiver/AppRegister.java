/*
 * Registers this app with the WeChat SDK whenever this receiver gets a broadcast, creating a new
 * API handle on each call.
 */
package com.pelrinex.citytoken.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
	public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

// 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
