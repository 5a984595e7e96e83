// Replaces com.iflytek.android.framework.volley.toolbox.StringRequest (outside framework, not served).
package com.iflytek.android.framework.volley.toolbox;

import com.iflytek.android.framework.volley.Request;
import com.iflytek.android.framework.volley.Response;
import com.iflytek.android.framework.volley.VolleyError;

import java.io.UnsupportedEncodingException;

/** 响应体按响应的 charset 解码为字符串。 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseNetworkResponse(byte[] data, String charset) throws VolleyError {
        // An unsupported charset fails the request here, unlike Volley's StringRequest, which then
        // decodes with the platform default charset.
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            throw new VolleyError(e);
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) listener.onResponse(response);
    }
}
