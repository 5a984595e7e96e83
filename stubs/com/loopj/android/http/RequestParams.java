// Stand-in for android-async-http's RequestParams (com.loopj.android.http): text and file fields of
// a request; an array value becomes one field per element under the same name.
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final Map<String, Object> urlParams = new LinkedHashMap<>();
    final Map<String, File> fileParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        put(key, (Object) value);
    }

    public void put(String key, Object value) {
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

    /** The text fields as name/value pairs, arrays spread out. */
    List<String[]> textFields() {
        List<String[]> fields = new ArrayList<>();
        for (Map.Entry<String, Object> e : urlParams.entrySet()) {
            Object[] values = e.getValue() instanceof Object[] ? (Object[]) e.getValue() : new Object[]{e.getValue()};
            for (Object v : values) {
                fields.add(new String[]{e.getKey(), String.valueOf(v)});
            }
        }
        return fields;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] f : textFields()) {
            sb.append(sb.length() > 0 ? "&" : "").append(f[0]).append('=').append(f[1]);
        }
        for (String key : fileParams.keySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(key).append("=FILE");
        }
        return sb.toString();
    }
}
