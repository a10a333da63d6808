package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng's MobclickAgent: no network; every call is logged (android.util.Log) and
 * nothing else. The three on/off switches are called under the SDK's scrambled names a, b and c,
 * which are kept here.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType { E_UM_NORMAL }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i(TAG, "scenario " + type);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, "event " + eventId + " " + values);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> values, int value) {
        Log.i(TAG, "event " + eventId + " " + values + " value " + value);
    }

    public static void a(boolean on) {
        Log.i(TAG, "switch a " + on);
    }

    public static void b(boolean on) {
        Log.i(TAG, "switch b " + on);
    }

    public static void c(boolean on) {
        Log.i(TAG, "switch c " + on);
    }
}
