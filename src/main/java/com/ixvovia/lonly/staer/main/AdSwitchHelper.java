/*
 * Turns per-feature config strings stored in AppPrefs into on/off answers. Each get...Mode method
 * parses its stored string with AdTimeConfig and returns the mode. The matching is...Enabled
 * method maps that mode to a boolean and falls back to the user's own preference for values other
 * than 0 and 1. No state is kept, so every call goes back to AppPrefs and follows config changes
 * at once.
 */
package com.ixvovia.lonly.staer.main;

import android.content.Context;

import app.core.AppPrefs;
import com.ixvovia.lonly.staer.ads.internal.bean.AdTimeConfig;

/**
 * 功能开关模式：0 关闭，1 开启，其他值由用户设置决定
 */
public class AdSwitchHelper {

    /**
     * Mode 0 forces false, mode 1 forces true, and any other mode (for example 2) returns the
     * user's charge-lock preference. The shortcut, notification and APK-clean checks below repeat
     * this three-way mapping.
     */
    public static boolean isOverlayFeatureEnabled(Context context) {
        boolean enabled = true;
        int mode = getOverlayFeatureMode(context);
        if (mode == 0) {
            enabled = false;
        } else if (mode != 1) {
            enabled = AppPrefs.isChargeLockEnabled(context);
        }
        return enabled;
    }

    /**
     * Builds a fresh AdTimeConfig on every call and exposes only its mode. BaseFinishActivity
     * compares these raw modes against 2 itself.
     */
    public static int getOverlayFeatureMode(Context context) {
        String config = AppPrefs.getOverlayFeatureConfig(context);
        return new AdTimeConfig(config).mode;
    }

    public static boolean isShortcutEnabled(Context context) {
        boolean enabled = true;
        int mode = getShortcutMode(context);
        if (mode == 0) {
            enabled = false;
        } else if (mode != 1) {
            enabled = AppPrefs.isShortcutEnabled(context);
        }
        return enabled;
    }

    public static int getShortcutMode(Context context) {
        String config = AppPrefs.getShortcutConfig(context);
        return new AdTimeConfig(config).mode;
    }

    /**
     * Unlock has a mode getter but no enabled check here; callers pair it with
     * AppPrefs.isUnlockCleanEnabled.
     */
    public static int getUnlockMode(Context context) {
        String config = AppPrefs.getUnlockConfig(context);
        return new AdTimeConfig(config).mode;
    }

    public static boolean isNotificationEnabled(Context context) {
        boolean enabled = true;
        int mode = getNotificationMode(context);
        if (mode == 0) {
            enabled = false;
        } else if (mode != 1) {
            enabled = AppPrefs.isToolbarNotificationEnabled(context);
        }
        return enabled;
    }

    public static int getNotificationMode(Context context) {
        String config = AppPrefs.getNotificationConfig(context);
        return new AdTimeConfig(config).mode;
    }

    public static boolean isApkCleanEnabled(Context context) {
        boolean enabled = true;
        int mode = getApkCleanMode(context);
        if (mode == 0) {
            enabled = false;
        } else if (mode != 1) {
            enabled = AppPrefs.isApkCleanEnabled(context);
        }
        return enabled;
    }

    public static int getApkCleanMode(Context context) {
        String config = AppPrefs.getApkCleanConfig(context);
        return new AdTimeConfig(config).mode;
    }

    /**
     * Unlike the three-way checks, any non-zero mode counts as enabled here, so mode 2 turns the
     * exit ad on without consulting a user preference.
     */
    public static boolean isExitAdEnabled(Context context) {
        String config = AppPrefs.getExitAdConfig(context);
        return new AdTimeConfig(config).mode != 0;
    }

    /**
     * Reads a plain integer switch rather than an AdTimeConfig string; only exactly 1 enables it.
     */
    public static boolean isFinishAdEnabled(Context context) {
        return AppPrefs.getFinishAdSwitch(context) == 1;
    }
}
