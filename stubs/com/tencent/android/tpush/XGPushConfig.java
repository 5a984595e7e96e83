// Stand-in for the Tencent XG push SDK's XGPushConfig (com.tencent.android.tpush); no effect here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean enable) {
    }
}
