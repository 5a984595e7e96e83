// Replaces com.iflytek.android.framework.volley.RetryPolicy (outside framework, not served).
package com.iflytek.android.framework.volley;

public interface RetryPolicy {
    int getCurrentTimeout();

    /** 准备再试一次；不再重试时抛出 error。 */
    void retry(VolleyError error) throws VolleyError;
}
