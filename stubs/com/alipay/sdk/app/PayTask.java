// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). Billing stand-in: no payment is made;
// pay answers "user cancelled" (resultStatus 6001), the answer the app reads as not paid. Only a
// test's own call to setAnswer may set another answer (e.g. "resultStatus={9000};memo={};result={...}").
// getLastOrder gives the order string pay was last called with.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";
    private static String answer;
    private static String lastOrder;

    /** The raw answer of the next pay calls; null goes back to "user cancelled". */
    public static void setAnswer(String rawResult) {
        answer = rawResult;
    }

    public PayTask(Activity activity) {
    }

    public static String getLastOrder() {
        return lastOrder;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        return answer != null ? answer : CANCELLED;
    }
}
