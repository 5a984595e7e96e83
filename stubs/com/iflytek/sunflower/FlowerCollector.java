// Replaces com.iflytek.sunflower.FlowerCollector (analytics SDK): plain stand-in, records nothing.
package com.iflytek.sunflower;

import android.content.Context;

import java.util.Map;

public class FlowerCollector {

    public enum Gender { Male, Female }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventBegin(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void setUserID(Context context, String userId) {
    }

    public static void setGender(Context context, Gender gender) {
    }

    public static void setAge(Context context, int age) {
    }
}
