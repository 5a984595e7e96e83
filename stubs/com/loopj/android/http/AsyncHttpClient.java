// Stand-in for android-async-http's AsyncHttpClient (com.loopj.android.http): sends GET and POST
// requests (form-encoded, or multipart when files are given) with HttpURLConnection on a worker
// thread; a 2xx answer goes to onSuccess, any other answer or an I/O error to onFailure.
package com.loopj.android.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncHttpClient {
    private static final int TIMEOUT = 10000;
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public AsyncHttpClient() {
    }

    /** The ports are taken from the urls; kept for the callers that name them. */
    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
    }

    public void get(final String url, final AsyncHttpResponseHandler handler) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, null, handler);
            }
        });
    }

    public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                execute(url, params != null ? params : new RequestParams(), handler);
            }
        });
    }

    private static void execute(String url, RequestParams params, final AsyncHttpResponseHandler handler) {
        int status = 0;
        Header[] headers = null;
        byte[] body = null;
        Throwable error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (params != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                writeBody(conn, params);
            }
            status = conn.getResponseCode();
            List<Header> list = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    for (String v : e.getValue()) {
                        list.add(new BasicHeader(e.getKey(), v));
                    }
                }
            }
            headers = list.toArray(new Header[0]);
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in != null ? readAll(in) : null;
            if (status < 200 || status >= 300) {
                error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }
        } catch (IOException e) {
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        final int s = status;
        final Header[] h = headers;
        final byte[] b = body;
        final Throwable t = error;
        handler.handler.post(new Runnable() {
            @Override
            public void run() {
                if (t == null) {
                    handler.onSuccess(s, h, b);
                } else {
                    handler.onFailure(s, h, b, t);
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        if (params.fileParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String[] f : params.textFields()) {
                sb.append(sb.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(f[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(f[1], "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String boundary = UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (String[] f : params.textFields()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + f[1] + "\r\n")
                        .getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue().getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                try (InputStream in = new FileInputStream(e.getValue())) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
