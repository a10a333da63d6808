/*
 * Stateless static helpers. Most reach the app through CacheApplication.appContext, which must be
 * set before they are used, and the rest take a Context. The stored values (clean time, installed
 * packages and the shortcut flag) live in the Constants.PREF_FILE preferences through prefs(),
 * which always uses the application context. The shortcut methods work together: ensureShortcut
 * decides whether to call addShortcut, which sets the flag that removeShortcut clears, but from
 * API 26 the launcher's pinned shortcuts decide instead of that flag.
 */
package com.ixvovia.lonly.staer.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.GuideActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App-wide helpers: version and process, permissions and network, launcher shortcut, store links,
 * and the small values kept in {@link Constants#PREF_FILE}.
 */
public class AppUtils {

    /**
     * Keys inside Constants.PREF_FILE.
     */
    static final String KEY_CLEAN_TIME = "junk_clean_time";
    static final String KEY_SHORTCUT = "shortcut_created";
    static final String KEY_INSTALLED = "installed_apps";
    /**
     * Id of the single shortcut used from API 26; ensureShortcut, addShortcut and removeShortcut
     * must all agree on it.
     */
    static final String SHORTCUT_ID = "main";
    /**
     * Launcher broadcast actions, used only below API 26.
     */
    static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so callers may pass any context and still get the same
        // file.
        return context.getApplicationContext().getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getPackageName() {
        return CacheApplication.appContext.getPackageName();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = CacheApplication.appContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The name of the process this code runs in; "" where the system does not list it. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This list can be null, so it is checked before the loop, and the process is matched by
        // pid.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return "";
    }

    /** Analytics run in release builds only. */
    public static boolean isEnabled() {
        // For example, a debuggable build has FLAG_DEBUGGABLE set, the masked value is non-zero
        // and this returns false.
        return (CacheApplication.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    public static boolean hasPermission(String permission) {
        // Outside an incoming IPC call this checks the app's own grant.
        return CacheApplication.appContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service, or no active network (getActiveNetworkInfo returns null), both
        // count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Width and height of the display in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taken from the current display metrics, so width and height swap when the orientation
        // changes.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The label of an installed package; "" where it is not installed. */
    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = CacheApplication.appContext.getPackageManager().getApplicationInfo(packageName, 0);
            // For example, flags with FLAG_SYSTEM set give true, while a package that is not
            // installed gives false instead of an exception.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps the packages installed at launch, so later scans can tell what was removed since. */
    public static void cacheInstalledApps(Context context) {
        Set<String> names = new HashSet<String>();
        // Flags 0, since only package names are read; the stored set replaces whatever was there
        // before.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        // A new set is built on every call and never changed after it is handed to the editor.
        prefs(context).edit().putStringSet(KEY_INSTALLED, names).apply();
    }

    /**
     * Picks the typed putter from the runtime type of value; anything else, including null, is
     * stored as its String.valueOf text, so null is written as "null".
     */
    public static void putPreference(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // Double is not among the cases, so a Double is stored as text and must be read back with
        // getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** Stores when the junk was last cleaned; {@link #getCleanTime} reads it back. */
    public static void putCleanTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CLEAN_TIME, time).apply();
    }

    public static long getCleanTime(Context context) {
        // Returns 0 when no clean time has been stored yet.
        return prefs(context).getLong(KEY_CLEAN_TIME, 0L);
    }

    /** Adds the launcher shortcut unless it is there already and enabled. */
    public static void ensureShortcut(Context context) {
        boolean present;
        if (Build.VERSION.SDK_INT >= 26) {
            present = false;
            // Becomes true only for the shortcut with this id that the launcher still has enabled,
            // so a pinned shortcut that removeShortcut disabled gets added again.
            for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                present |= SHORTCUT_ID.equals(info.getId()) && info.isEnabled();
            }
        } else {
            // Below API 26 the launcher cannot be asked, so only the flag written by addShortcut
            // and removeShortcut is known.
            present = prefs(context).getBoolean(KEY_SHORTCUT, false);
        }
        if (!present) {
            addShortcut(context);
        }
    }

    /** Asks the launcher for a shortcut that opens the app at its splash screen. */
    public static void addShortcut(Context context) {
        // MAIN plus LAUNCHER makes the shortcut open the app the way its launcher icon does.
        Intent launch = new Intent(context, GuideActivity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        String name = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // Re-enables the id first, because removeShortcut only disables it and a disabled
            // pinned shortcut would stay unusable.
            manager.enableShortcuts(Collections.singletonList(SHORTCUT_ID));
            // When the launcher does not support pinning, nothing is requested, yet the flag below
            // is still set.
            if (manager.isRequestPinShortcutSupported()) {
                // Null callback, so no result is awaited; the user may still decline in the
                // launcher's dialog.
                manager.requestPinShortcut(new ShortcutInfo.Builder(context, SHORTCUT_ID).setShortLabel(name)
                        .setIcon(Icon.createWithResource(context, R.drawable.logo)).setIntent(launch).build(), null);
            }
        } else {
            Intent install = new Intent(INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.logo));
            // Asks launchers that read this extra not to add a second copy.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
        // Written whether or not the launcher actually added the shortcut.
        prefs(context).edit().putBoolean(KEY_SHORTCUT, true).apply();
    }

    /** Takes the launcher shortcut back; one the launcher has pinned can only be disabled. */
    public static void removeShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Disables rather than removes the shortcut; addShortcut enables the same id again.
            context.getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList(SHORTCUT_ID));
        } else {
            Intent uninstall = new Intent(UNINSTALL_SHORTCUT);
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
            // Built with the same activity, action and category as the install intent, so the
            // launcher can match the shortcut it added.
            uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context, GuideActivity.class)
                    .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            context.sendBroadcast(uninstall);
        }
        prefs(context).edit().putBoolean(KEY_SHORTCUT, false).apply();
    }

    /** The app's page in the store, opened in a browser. */
    public static Uri getStoreUri(Context context) {
        return Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /** The app's page in the store app. */
    public static Uri parseUri(String packageName) {
        // Takes any package, so it can also link to other apps' pages.
        return Uri.parse("market://details?id=" + packageName);
    }
}
