/*
 * Posts a JSON request about the app and the install to the configured server's /config path on a
 * background thread, then writes the answer into three stores. Settings and refresh intervals are
 * committed to AppPrefs' file first, then the "adsparser" numbers go to a StatsLogger, and the
 * slots' units go to AdCacheStore last. getServerAddress is shared with DeviceReporter, so both
 * talk to the same server.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;

/**
 * Fetches the ad configuration from the server and stores it: the slots' ad units for
 * {@link AdCacheStore}, the feature switches, intervals and tokens for {@link AppPrefs}, and the
 * "adsparser" parameters for {@link StatsLogger}. The server's address is a setting (see
 * {@link #getServerAddress}); without one nothing is fetched and the app runs on what it has.
 *
 * The configuration, all parts optional:
 * {"ads": {"1": [{"network": 11, "format": 1, "id": "..."}, ...], ...},
 *  "refresh": {"1": 30, ...}  (seconds between two banners of a slot),
 *  "overlay_config": "1", "second_config": "2", "third_config": "0", "fourth_config": "1",
 *  "fifth_config": "1", "exit_ad_config": "1", "token": "1", "language": "0",
 *  "finish_ad_switch": 1, "preload_interval": 3600, "retry_mode": 0,
 *  "adsparser": {"fillfirst": 1, "isinstart": 1}}
 */
public class AdSyncManager {
    /** The preference (in {@link AppPrefs}' file) that, where set, gives the server address. */
    public static final String PREF_SERVER_ADDRESS = "server_address";
    static final String CONFIG_PATH = "/config";
    /**
     * Used as the configuration key, as the StatsLogger name and as the log tag.
     */
    static final String PARSER_PARAMS = "adsparser";
    private static final String ADS = "ads";
    private static final String REFRESH = "refresh";
    /**
     * Copied as strings, and only where present, so a setting the answer leaves out keeps its
     * stored value.
     */
    private static final String[] STRING_SETTINGS = {AppPrefs.OVERLAY_CONFIG, AppPrefs.SECOND_CONFIG,
            AppPrefs.THIRD_CONFIG, AppPrefs.FOURTH_CONFIG, AppPrefs.FIFTH_CONFIG, AppPrefs.EXIT_AD_CONFIG,
            AppPrefs.TOKEN, AppPrefs.LANGUAGE};
    /**
     * Read with getInt; a value that is no number throws, and because commit() is then never
     * reached, none of this answer's settings are kept.
     */
    private static final String[] INT_SETTINGS = {AppPrefs.FINISH_AD_SWITCH, AppPrefs.PRELOAD_INTERVAL,
            AppPrefs.RETRY_MODE};
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;
    private final String appName;

    private AdSyncManager(Context context, String appName) {
        // The application context is kept so the background thread holds no activity.
        this.context = context.getApplicationContext();
        this.appName = appName;
    }

    /** One for the given context; it keeps no state between calls. */
    public static AdSyncManager getInstance(Context context, String appName) {
        return new AdSyncManager(context, appName);
    }

    /**
     * The server address: the preference {@link #PREF_SERVER_ADDRESS} where set, else the string
     * resource ads_server_address (empty by default), without a trailing slash.
     */
    static String getServerAddress(Context context) {
        String address = AppPrefs.prefs(context).getString(PREF_SERVER_ADDRESS, "");
        if (TextUtils.isEmpty(address)) {
            address = context.getString(R.string.ads_server_address);
        }
        // Trims first, then strips every trailing slash, e.g. " host/api// " becomes "host/api",
        // so CONFIG_PATH can be appended with its own slash.
        address = address.trim();
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        return address;
    }

    /** Fetches and stores the configuration in the background; does nothing without a server address. */
    public void sync() {
        final String address = getServerAddress(context);
        if (TextUtils.isEmpty(address)) {
            AdLog.logInfo(PARSER_PARAMS, "no server address, no sync");
            return;
        }
        // A new thread per call keeps the blocking post off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncFrom(address);
            }
        }).start();
    }

    /** Stores the server's configuration; an unreachable server or an answer that is no JSON keeps what was stored before. */
    private void syncFrom(String address) {
        String body = new HttpFetcher(context, address + CONFIG_PATH, request().getBytes(UTF8)).postBody();
        // A null body leaves every stored value as it was.
        if (body == null) {
            return;
        }
        try {
            store(new JSONObject(body));
        } catch (JSONException | NumberFormatException e) {
            AdLog.logWarning(PARSER_PARAMS, "unreadable configuration: " + e.getMessage());
        }
    }

    /** What the server is told: the app, its version, the install's key, country and language. */
    private String request() {
        JSONObject request = new JSONObject();
        try {
            request.put("app", appName);
            request.put("package", context.getPackageName());
            request.put("version", versionName());
            request.put("key", AppPrefs.getCacheKey(context));
            request.put("country", new LocationInfoBean(context).getLocation());
            request.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            AdLog.logWarning(PARSER_PARAMS, e.getMessage());
        }
        return request.toString();
    }

    private String versionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version name is sent where the package lookup fails.
            return "";
        }
    }

    private void store(JSONObject config) throws JSONException {
        SharedPreferences.Editor editor = AppPrefs.prefs(context).edit();
        for (String key : STRING_SETTINGS) {
            if (config.has(key)) {
                editor.putString(key, config.getString(key));
            }
        }
        for (String key : INT_SETTINGS) {
            if (config.has(key)) {
                editor.putInt(key, config.getInt(key));
            }
        }
        JSONObject refresh = config.optJSONObject(REFRESH);
        if (refresh != null) {
            Iterator<String> slots = refresh.keys();
            while (slots.hasNext()) {
                String slot = slots.next();
                // The key is parsed, so "03" and "3" both land on refresh_3; a key that is not a
                // number throws before commit and drops the whole answer.
                editor.putLong(AppPrefs.REFRESH_PREFIX + Integer.parseInt(slot), refresh.getLong(slot));
            }
        }
        // commit() writes synchronously, so the settings are stored before the parameters and
        // units that follow.
        editor.commit();
        JSONObject params = config.optJSONObject(PARSER_PARAMS);
        if (params != null) {
            StatsLogger stored = new StatsLogger(PARSER_PARAMS);
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A parameter that is no integer throws here, after the commit, so the settings
                // stay but the units below are not stored.
                stored.putInt(key, params.getInt(key));
            }
        }
        // the units last: a screen that finds them finds the rest stored too
        JSONObject ads = config.optJSONObject(ADS);
        if (ads != null) {
            AdCacheStore.getInstance().store(ads);
        }
    }
}
