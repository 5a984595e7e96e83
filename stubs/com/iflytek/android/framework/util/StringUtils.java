// Replaces com.iflytek.android.framework.util.StringUtils (outside framework, not served).
package com.iflytek.android.framework.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** null、空串或只含空白为 blank。 */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
