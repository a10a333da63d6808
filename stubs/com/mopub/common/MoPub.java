package com.mopub.common;

import android.util.Log;

/** Stand-in for MoPub's MoPub settings: no location is read here; the settings are logged. */
public class MoPub {
    public enum LocationAwareness { TRUNCATED }

    public static void setLocationAwareness(LocationAwareness awareness) {
        Log.i("MoPub", "location awareness " + awareness);
    }

    public static void setLocationPrecision(int precision) {
        Log.i("MoPub", "location precision " + precision);
    }
}
