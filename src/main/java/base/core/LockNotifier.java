/*
 * Process-wide singleton created eagerly. Its show method only hands the context to
 * OverlayPermissionHelper, which decides whether to ask for the overlay permission; this class
 * displays nothing itself.
 */
package base.core;

import android.content.Context;

import app.core.OverlayPermissionHelper;

/**
 * Turning the charge lock screen on: the screen is drawn over other apps, so the overlay
 * permission is asked for where it is missing (as the main screen does for the same switch).
 */
public class LockNotifier {

    private static final LockNotifier INSTANCE = new LockNotifier();

    public static LockNotifier getInstance() {
        return INSTANCE;
    }

    public void show(Context context) {
        OverlayPermissionHelper.getInstance().requestPermissionIfNeeded(context);
    }
}
