/*
 * Sets AdConfig.context once; later calls keep the first context, which AdCacheStore and
 * AppPrefs.incrementCounter read.
 */
package app.core;

import android.content.Context;

/** Hands the base context to the ad configuration as soon as the Application is attached. */
public class ContextInstaller {

    public static void install(Context context) {
        if (AdConfig.context == null) {
            AdConfig.context = context;
        }
    }
}
