/*
 * Keeps a cooldown start time in private SharedPreferences, and synchronized static methods
 * serialize access within the process. recordCooldown stores the current time. isCooldownOver
 * returns true once more than 30 minutes have passed since then.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AdThrottle {
    public static final String LOADED_EVENT = StringDecoder.decode("");
    public static final String ERROR_EVENT = StringDecoder.decode("");
    public static final String KEY_THREE = StringDecoder.decode("");
    public static final String CLICK_EVENT = StringDecoder.decode("");
    private static final String PREFS_NAME = StringDecoder.decode("");
    public static final String KEY_COOLDOWN_START = StringDecoder.decode("");

    public static synchronized boolean isCooldownOver(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing value reads as -1, which makes the gap huge, so the first call returns true.
        long last = prefs.getLong(KEY_COOLDOWN_START, -1);
        long gap = System.currentTimeMillis() - last;
        // Example: recorded at time T, a call at T+20 min returns false and one at T+31 min
        // returns true.
        if (gap > 30 * 60 * 1000) {
            // Resetting to 0 keeps later calls true until recordCooldown stores a new start.
            prefs.edit().putLong(KEY_COOLDOWN_START, 0).commit();
            return true;
        }
        return false;
    }

    public static synchronized void recordCooldown(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_COOLDOWN_START, System.currentTimeMillis()).commit();
    }
}
