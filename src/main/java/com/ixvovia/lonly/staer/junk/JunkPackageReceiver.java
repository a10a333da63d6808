/*
 * On any broadcast it receives, clears CacheApplication's process list and update time and resets
 * StoragePaths.stored; the intent's action is not checked.
 */
package com.ixvovia.lonly.staer.junk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvovia.lonly.staer.common.util.StoragePaths;
import com.ixvovia.lonly.staer.main.CacheApplication;

/**
 * Hears apps being installed or removed while the junk screen is open: the stored scan result no
 * longer fits, so it is dropped and the next scan takes the running apps in again.
 */
class JunkPackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context must be a CacheApplication, or this cast throws.
        CacheApplication app = (CacheApplication) context.getApplicationContext();
        app.setProcessList(null);
        app.setLastUpdateTime(0);
        StoragePaths.stored = false;
    }
}
