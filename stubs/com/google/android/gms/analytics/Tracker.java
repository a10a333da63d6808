package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' Tracker: no network; each hit is logged (android.util.Log). */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        // The key "screen" is added even when no screen name was set, with a null value; the real
        // tracker keys the screen name "&cd".
        params.put("screen", screenName);
        Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " " + params);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableAdvertisingIdCollection " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableAutoActivityTracking " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableExceptionReporting " + enabled);
    }
}
