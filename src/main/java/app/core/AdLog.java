/*
 * Takes a tag and a message at three levels, but every method body is empty, so calls have no
 * effect.
 */
package app.core;

public class AdLog {

    public static void logDebug(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }
}
