package base.core;

import android.content.Context;

import app.core.AppPrefs;

/**
 * The settings' switches under the names the tips dialog gives them. They are the values the
 * settings screen keeps in {@link AppPrefs}: the charge "lock" screen is its unlock-enabled
 * switch, the "unlock" clean its locked switch, the shortcut its rated switch, the toolbar
 * notification its notified switch and the APK clean its dismissed switch.
 */
public class SettingsPrefs {

    public static boolean isLockEnabled(Context context) {
        return AppPrefs.isUnlockEnabled(context);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        AppPrefs.setUnlockEnabled(context, enabled);
    }

    public static boolean isUnlockEnabled(Context context) {
        return AppPrefs.isLocked(context);
    }

    public static void setUnlockEnabled(Context context, boolean enabled) {
        AppPrefs.setLocked(context, enabled);
    }

    public static boolean isShortcutEnabled(Context context) {
        return AppPrefs.isRated(context);
    }

    public static void setShortcutEnabled(Context context, boolean enabled) {
        AppPrefs.setRated(context, enabled);
    }

    public static boolean isNotificationToggleEnabled(Context context) {
        return AppPrefs.isNotified(context);
    }

    public static void setNotificationToggleEnabled(Context context, boolean enabled) {
        AppPrefs.setNotified(context, enabled);
    }

    public static boolean isApkCleanEnabled(Context context) {
        return AppPrefs.isDismissed(context);
    }

    public static void setApkCleanEnabled(Context context, boolean enabled) {
        AppPrefs.setDismissed(context, enabled);
    }
}
