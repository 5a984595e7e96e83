// Replaces com.iflytek.android.framework.volley.RequestQueue (outside framework, not served).
package com.iflytek.android.framework.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 在后台线程用 HttpURLConnection 执行请求，结果和错误在主线程交付。 */
public class RequestQueue {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "RequestQueue");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each request starts at once on a pool thread and no response cache is used, unlike Volley,
     * where a queue dispatches only after start() and can answer cacheable requests from its
     * cache.
     */
    public <T> Request<T> add(final Request<T> request) {
        executor.execute(() -> {
            while (true) {
                try {
                    // A response whose Content-Type names no charset is decoded as UTF-8 here,
                    // whereas Volley assumes ISO-8859-1.
                    String[] charset = {"UTF-8"};
                    byte[] data = perform(request, charset);
                    final T result = request.parseNetworkResponse(data, charset[0]);
                    mainHandler.post(() -> request.deliverResponse(result));
                    return;
                } catch (VolleyError e) {
                    try {
                        request.getRetryPolicy().retry(e);
                    } catch (final VolleyError last) {
                        mainHandler.post(() -> request.deliverError(last));
                        return;
                    }
                }
            }
        });
        return request;
    }

    /** 执行一次请求，返回 2xx 的响应体；charset[0] 取响应 Content-Type 的 charset（默认 UTF-8）。 */
    private byte[] perform(Request<?> request, String[] charset) throws VolleyError {
        try {
            byte[] body = request.getBody();
            int method = request.getMethod();
            if (method == Request.Method.DEPRECATED_GET_OR_POST) {
                method = body == null ? Request.Method.GET : Request.Method.POST;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(METHODS[method]);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null && (method == Request.Method.POST || method == Request.Method.PUT)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            String type = conn.getContentType();
            int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            if (i >= 0) charset[0] = type.substring(i + 8).split(";")[0].trim();
            byte[] data;
            try (InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                data = in == null ? new byte[0] : in.readAllBytes();
            } finally {
                conn.disconnect();
            }
            if (code < 200 || code > 299) throw new VolleyError("HTTP " + code + " " + request.getUrl());
            return data;
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }
}
