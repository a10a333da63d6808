/*
 * Static facade that forwards each read and write to the matching AppPrefs getter or setter, so
 * the tips dialog and the settings screen share one stored value per switch. A change made in one
 * place is seen by the other. It keeps no state of its own and also covers the shortcut, toolbar
 * notification and APK clean switches.
 */
package base.core;

import android.content.Context;

import app.core.AppPrefs;

/**
 * The settings' switches under the names the tips dialog gives them. They are the values the
 * settings screen keeps in {@link AppPrefs}: the "lock" is its charge lock screen switch and the
 * "unlock" its unlock clean switch.
 */
public class SettingsPrefs {

    public static boolean isLockEnabled(Context context) {
        return AppPrefs.isChargeLockEnabled(context);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        AppPrefs.setChargeLockEnabled(context, enabled);
    }

    public static boolean isUnlockEnabled(Context context) {
        return AppPrefs.isUnlockCleanEnabled(context);
    }

    public static void setUnlockEnabled(Context context, boolean enabled) {
        AppPrefs.setUnlockCleanEnabled(context, enabled);
    }

    public static boolean isShortcutEnabled(Context context) {
        return AppPrefs.isShortcutEnabled(context);
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        AppPrefs.setShortcutEnabled(context, enabled);
    }

    /**
     * Named as a notification toggle here but backed by the toolbar notification value.
     */
    public static boolean isNotificationToggleEnabled(Context context) {
        return AppPrefs.isToolbarNotificationEnabled(context);
    }

    public static void setNotificationToggleEnabled(Context context, boolean enabled) {
        AppPrefs.setToolbarNotificationEnabled(context, enabled);
    }

    public static boolean isApkCleanEnabled(Context context) {
        return AppPrefs.isApkCleanEnabled(context);
    }

    public static void setApkCleanEnabled(Context context, boolean enabled) {
        AppPrefs.setApkCleanEnabled(context, enabled);
    }
}
