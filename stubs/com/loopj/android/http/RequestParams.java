// Stand-in for android-async-http's RequestParams (com.loopj.android.http): text and file fields of
// a request.
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final Map<String, String> urlParams = new LinkedHashMap<>();
    final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "null" : file.getPath());
        }
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        for (String key : fileParams.keySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(key).append("=FILE");
        }
        return sb.toString();
    }
}
