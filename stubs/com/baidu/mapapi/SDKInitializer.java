// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): keeps the application
// context, which BitmapDescriptorFactory.fromResource uses to decode its images.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
