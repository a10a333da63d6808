/*
 * Static accessors over one private preferences file, reached through the application context. The
 * key constants are shared with AdSyncManager, which writes the server's settings and the
 * refresh_<slot> longs into the same file, so a getter here returns its default ("", 0 or false)
 * until a sync or the user has set the value. Renaming a key string orphans whatever was stored
 * under the old one.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings: the user's switches, the timestamps of its screens, and the
 * configuration that {@link AdSyncManager} stores from the server (feature configs, intervals).
 */
public class AppPrefs {

    public static final String FILE = "app_prefs";

    static final String FIRST_RUN = "first_run";
    static final String PRIMARY_TIMESTAMP = "primary_timestamp";
    static final String SECONDARY_TIMESTAMP = "secondary_timestamp";
    static final String RETRY_MODE = "retry_mode";
    static final String CACHE_KEY = "cache_key";
    static final String REFRESH_PREFIX = "refresh_";
    static final String COUNTER_PREFIX = "counter_";
    static final String OVERLAY_CONFIG = "overlay_config";
    static final String SECOND_CONFIG = "second_config";
    static final String THIRD_CONFIG = "third_config";
    static final String FOURTH_CONFIG = "fourth_config";
    static final String FIFTH_CONFIG = "fifth_config";
    static final String EXIT_AD_CONFIG = "exit_ad_config";
    static final String FINISH_AD_SWITCH = "finish_ad_switch";
    static final String TOKEN = "token";
    static final String LANGUAGE = "language";
    static final String PRELOAD_BYTES = "preload_bytes";
    static final String PRELOAD_INTERVAL = "preload_interval";
    static final String NOTIFY_ENABLED = "notify_enabled";
    static final String BACKGROUND_ENABLED = "background_enabled";
    static final String KEYGUARD = "keyguard";
    static final String DISMISSED = "dismissed";
    static final String LOCKED = "locked";
    static final String NOTIFIED = "notified";
    static final String RATED = "rated";
    static final String UNLOCK_ENABLED = "unlock_enabled";

    public static SharedPreferences prefs(Context context) {
        // Every accessor goes through here, so all of them read and write the same file whichever
        // context is passed.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background; a read right after it already sees the new
        // value in memory.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        putBoolean(context, FIRST_RUN, firstRun);
    }

    public static long getPrimaryTimestamp(Context context) {
        // 0 until setPrimaryTimestamp has stored a time.
        return prefs(context).getLong(PRIMARY_TIMESTAMP, 0L);
    }

    public static void setPrimaryTimestamp(Context context, long time) {
        prefs(context).edit().putLong(PRIMARY_TIMESTAMP, time).apply();
    }

    public static void setSecondaryTimestamp(Context context, long time) {
        prefs(context).edit().putLong(SECONDARY_TIMESTAMP, time).apply();
    }

    /**
     * Written by AdSyncManager from "retry_mode"; 0 before any sync.
     */
    public static int getRetryMode(Context context) {
        return prefs(context).getInt(RETRY_MODE, 0);
    }

    /** The install's own key, made once and kept. */
    public static String getCacheKey(Context context) {
        SharedPreferences prefs = prefs(context);
        String key = prefs.getString(CACHE_KEY, null);
        // The first call makes a random UUID and stores it, so every later call, and every request
        // sent to the server, carries the same key.
        if (key == null) {
            key = UUID.randomUUID().toString();
            prefs.edit().putString(CACHE_KEY, key).apply();
        }
        return key;
    }

    /** The refresh interval in seconds the configuration gives a slot; 0 where it gives none. */
    public static long getRefreshInterval(Context context, int slot) {
        // Example: a configured "refresh": {"2": 45} is stored as refresh_2 = 45, so slot 2 gets
        // 45 and any unlisted slot gets 0.
        return prefs(context).getLong(REFRESH_PREFIX + slot, 0L);
    }

    public static void incrementCounter(int network) {
        // Uses AdConfig.context instead of a parameter, so ContextInstaller.install must have run
        // first; the count under counter_<network> starts from 0 and each call stores the old
        // value plus one.
        SharedPreferences prefs = prefs(AdConfig.context);
        prefs.edit().putInt(COUNTER_PREFIX + network, prefs.getInt(COUNTER_PREFIX + network, 0) + 1).apply();
    }

    public static String getOverlayFeatureConfig(Context context) {
        // The config strings are stored verbatim from the server and read back as "" before the
        // first sync.
        return prefs(context).getString(OVERLAY_CONFIG, "");
    }

    public static String getShortcutConfig(Context context) {
        return prefs(context).getString(SECOND_CONFIG, "");
    }

    public static String getUnlockConfig(Context context) {
        return prefs(context).getString(THIRD_CONFIG, "");
    }

    public static String getNotificationConfig(Context context) {
        return prefs(context).getString(FOURTH_CONFIG, "");
    }

    public static String getApkCleanConfig(Context context) {
        return prefs(context).getString(FIFTH_CONFIG, "");
    }

    public static String getExitAdConfig(Context context) {
        return prefs(context).getString(EXIT_AD_CONFIG, "");
    }

    public static int getFinishAdSwitch(Context context) {
        return prefs(context).getInt(FINISH_AD_SWITCH, 0);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, "");
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString(LANGUAGE, "");
    }

    /** When the Wi-Fi screen was last shown. */
    public static long getWifiShownTime(Context context) {
        // Kept under the PRELOAD_BYTES key, which the setter below also writes; 0 where no time
        // has been stored yet.
        return prefs(context).getLong(PRELOAD_BYTES, 0L);
    }

    public static void setWifiShownTime(Context context, long time) {
        prefs(context).edit().putLong(PRELOAD_BYTES, time).apply();
    }

    /** Seconds between two Wi-Fi screens. */
    public static int getPreloadInterval(Context context) {
        // Written by AdSyncManager from "preload_interval"; 0 before any sync.
        return prefs(context).getInt(PRELOAD_INTERVAL, 0);
    }

    public static boolean isNotifyEnabled(Context context) {
        // This switch and all those below default to false until set.
        return getBoolean(context, NOTIFY_ENABLED);
    }

    public static boolean isBackgroundEnabled(Context context) {
        return getBoolean(context, BACKGROUND_ENABLED);
    }

    public static void applyKeyguard(Context context, boolean enabled) {
        // Only stores the flag under KEYGUARD; the keyguard itself is not touched here.
        putBoolean(context, KEYGUARD, enabled);
    }

    public static boolean isApkCleanEnabled(Context context) {
        // The apk-clean switch is stored under the key DISMISSED, and its setter writes the same
        // key.
        return getBoolean(context, DISMISSED);
    }

    public static void setApkCleanEnabled(Context context, boolean enabled) {
        putBoolean(context, DISMISSED, enabled);
    }

    public static boolean isUnlockCleanEnabled(Context context) {
        return getBoolean(context, LOCKED);
    }

    public static void setUnlockCleanEnabled(Context context, boolean enabled) {
        putBoolean(context, LOCKED, enabled);
    }

    /**
     * The remaining switches keep their own key names: unlock clean under LOCKED, toolbar
     * notification under NOTIFIED, shortcut under RATED and charge lock under UNLOCK_ENABLED.
     */
    public static boolean isToolbarNotificationEnabled(Context context) {
        return getBoolean(context, NOTIFIED);
    }

    public static void setToolbarNotificationEnabled(Context context, boolean enabled) {
        putBoolean(context, NOTIFIED, enabled);
    }

    public static boolean isShortcutEnabled(Context context) {
        return getBoolean(context, RATED);
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        putBoolean(context, RATED, enabled);
    }

    public static boolean isChargeLockEnabled(Context context) {
        return getBoolean(context, UNLOCK_ENABLED);
    }

    public static void setChargeLockEnabled(Context context, boolean enabled) {
        putBoolean(context, UNLOCK_ENABLED, enabled);
    }
}
