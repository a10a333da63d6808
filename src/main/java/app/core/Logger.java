/*
 * Routes error logging through a gate that returns false, so logError writes nothing.
 */
package app.core;

import android.util.Log;

public class Logger {

    public static void logError(String tag, String error) {
        if (isLoggingEnabled()) {
            Log.e(tag, error);
        }
    }

    private static boolean isLoggingEnabled() {
        return false;
    }
}
