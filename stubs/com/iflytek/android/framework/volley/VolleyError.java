// Replaces com.iflytek.android.framework.volley.VolleyError (outside framework, not served).
package com.iflytek.android.framework.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
