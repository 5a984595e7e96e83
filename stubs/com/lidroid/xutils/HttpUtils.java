// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils): download fetches the url with
// HttpURLConnection on a worker thread and writes it to the target file (autoResume: a partly
// present file is continued with a Range request; autoRename: the file takes the name the server
// gives in Content-Disposition, in the target's folder). The callback runs on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
    private static final int TIMEOUT = 15000;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetch(url, new File(target), autoResume, autoRename, callBack);
                    }
                }).start();
            }
        });
    }

    private void fetch(String url, File file, boolean autoResume, boolean autoRename,
                       final RequestCallBack<File> callBack) {
        HttpURLConnection conn = null;
        int status = 0;
        try {
            long have = autoResume && file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            status = conn.getResponseCode();
            if (status == 416 && have > 0) {
                deliver(callBack, new ResponseInfo<>(file, status), null);
                return;
            }
            if (status < 200 || status >= 300) {
                throw new HttpException(status, conn.getResponseMessage(), null);
            }
            boolean append = status == 206;
            final long total = conn.getContentLengthLong() + (append ? have : 0);
            if (autoRename) {
                Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(String.valueOf(conn.getHeaderField("Content-Disposition")));
                if (m.find()) {
                    file = new File(file.getParentFile(), new File(m.group(1)).getName());
                }
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long current = append ? have : 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    current += n;
                    final long done = current;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(total, done, false);
                        }
                    });
                }
            }
            deliver(callBack, new ResponseInfo<>(file, status), null);
        } catch (HttpException e) {
            deliver(callBack, null, e);
        } catch (IOException e) {
            deliver(callBack, null, new HttpException(status, e.getMessage(), e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final RequestCallBack<File> callBack, final ResponseInfo<File> info, final HttpException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess(info);
                } else {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }
}
