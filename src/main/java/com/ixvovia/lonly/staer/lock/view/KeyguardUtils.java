/*
 * Works out whether the device has a lock configured, by reading the secure lock_pattern_autolock
 * setting and, on Jelly Bean and later, KeyguardManager.isKeyguardSecure. updateLockState stores
 * that result in the default shared preferences and passes its inverse to AppPrefs.applyKeyguard.
 * isKeyguardLocked reports the current keyguard state through whichever API the platform level
 * offers.
 */
package com.ixvovia.lonly.staer.lock.view;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import app.core.AppPrefs;
import app.core.StringDecoder;

public class KeyguardUtils {
    private final static String TAG = KeyguardUtils.class.getSimpleName();
    private final static String LOCK_PATTERN_KEY = StringDecoder.decode("");


    public static boolean isLockEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Below Jelly Bean isKeyguardSecure does not exist, so only the setting is consulted.
            return isPatternLockEnabled(context) || isKeyguardSecure(context);
        } else {
            return isPatternLockEnabled(context);
        }
    }

    public static void updateLockState(Context context) {
        final boolean lockState = isLockEnabled(context);

        // Writes only when the stored value differs, so repeated calls with the same state cause
        // no preference write.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOCK_PATTERN_KEY, false) != lockState) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LOCK_PATTERN_KEY, lockState).apply();
        }
        // A configured lock yields applyKeyguard(false), and no lock yields applyKeyguard(true).
        if (lockState) {
            AppPrefs.applyKeyguard(context, false);
        } else {
            AppPrefs.applyKeyguard(context, true);
        }
    }

    public static boolean isKeyguardLocked(Context context) {
        final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Before Jelly Bean, inKeyguardRestrictedInputMode is the available substitute for
        // isKeyguardLocked.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                km.isKeyguardLocked() : km.inKeyguardRestrictedInputMode();

    }

    private static boolean isPatternLockEnabled(Context context) {
        final ContentResolver cr = context.getContentResolver();
        boolean enabled;
        try {
            // Only the value 1 counts as enabled; any other stored value returns false.
            return Settings.Secure.getInt(cr, "lock_pattern_autolock") == 1;
        } catch (Settings.SettingNotFoundException snfe) {
            snfe.printStackTrace();
            // A device that never stored this setting is treated as having no pattern lock.
            enabled = false;
        }
        return enabled;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean isKeyguardSecure(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardSecure();
    }


}
