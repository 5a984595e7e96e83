// Stand-in for the Tencent XG push SDK's XGPushClickedResult (com.tencent.android.tpush); the app only names the type.
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
