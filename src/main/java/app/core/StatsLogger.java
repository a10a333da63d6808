/*
 * Thin wrapper over one private SharedPreferences file, opened through AdConfig.context, which
 * must therefore be set before construction. putInt is package-private and writes with commit, so
 * the value is on disk when the call returns; getInt reads it back.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named set of whole-number parameters the synced configuration gives (e.g. "adsparser" with
 * "fillfirst" and "isinstart"), kept in the preferences file of that name; a parameter the
 * configuration never gave reads as the caller's default.
 */
public class StatsLogger {
    private final SharedPreferences prefs;

    public StatsLogger(String name) {
        prefs = AdConfig.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
