/*
 * Stores one country string in the private location_info preferences file and reads it back,
 * falling back to the default locale's country when nothing is stored. The constructor switches to
 * the application context, so no activity context is kept.
 */
package com.ixvovia.lonly.staer.ads.internal.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's country as the server last reported it (see app.core.DeviceReporter), used to tag
 * analytics events. Before any report there is no raw location and the locale's country stands in.
 */
public class LocationInfoBean {
    private static final String FILE = "location_info";
    private static final String KEY_COUNTRY = "country";

    private final SharedPreferences prefs;

    public LocationInfoBean(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The reported country, or "" where none was reported yet. */
    public String getRawLocation() {
        return prefs.getString(KEY_COUNTRY, "");
    }

    /** The reported country, else the locale's. */
    public String getLocation() {
        String raw = getRawLocation();
        return TextUtils.isEmpty(raw) ? Locale.getDefault().getCountry() : raw;
    }

    public void setRawLocation(String country) {
        // apply writes to disk asynchronously, but a read made right after it already sees the new
        // value in memory.
        prefs.edit().putString(KEY_COUNTRY, country).apply();
    }
}
