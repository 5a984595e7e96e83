// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app). Like PayTask: no authorisation is
// made; auth answers "user cancelled" (resultStatus 6001) unless a test's own call to setAnswer
// sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {
    private static String answer;

    /** The raw answer of the next auth calls; null goes back to "user cancelled". */
    public static void setAnswer(String rawResult) {
        answer = rawResult;
    }

    public AuthTask(Activity activity) {
    }

    public String auth(String authInfo, boolean showLoading) {
        return answer != null ? answer : PayTask.CANCELLED;
    }
}
