// Replaces com.iflytek.android.framework.util.Base65 (outside framework, not served): java.util.Base64-shaped.
package com.iflytek.android.framework.util;

import java.util.Base64;

public class Base65 {

    public static Base64.Encoder getEncoder() {
        return Base64.getEncoder();
    }

    public static Base64.Decoder getDecoder() {
        return Base64.getDecoder();
    }
}
