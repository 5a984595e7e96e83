// Replaces com.iflytek.android.framework.volley.Response (outside framework, not served): the callback interfaces.
package com.iflytek.android.framework.volley;

public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
