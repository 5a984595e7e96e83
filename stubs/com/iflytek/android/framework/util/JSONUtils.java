// Replaces com.iflytek.android.framework.util.JSONUtils (outside framework, not served).
package com.iflytek.android.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 取不到（空串、非 JSON、无此键或值为 null）时返回默认值。 */
public class JSONUtils {

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null || json.isNull(key)) return defaultValue;
        return json.optString(key, defaultValue);
    }

    public static String getString(String json, String key, String defaultValue) {
        JSONObject o = parse(json);
        return o == null ? defaultValue : getString(o, key, defaultValue);
    }

    public static boolean getBoolean(String json, String key, boolean defaultValue) {
        JSONObject o = parse(json);
        return o == null || o.isNull(key) ? defaultValue : o.optBoolean(key, defaultValue);
    }

    /** JSON 对象的第一层键值转为 Map；不是 JSON 对象时返回 null。 */
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        JSONObject o = parse(json);
        if (o == null) return null;
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, o.isNull(k) ? null : o.optString(k));
        }
        return map;
    }

    private static JSONObject parse(String json) {
        if (StringUtils.isBlank(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
