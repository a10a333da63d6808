/*
 * Wraps the system StorageManager, taken once in the constructor, and returns the storage volumes
 * it reports as an untyped array.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.os.storage.StorageManager;

/** The storage volumes the system reports, for SystemInfo.getStorageRoots. */
public class StorageVolumes {
    private final StorageManager storageManager;

    public StorageVolumes(Context context) {
        storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public Object[] getVolumeList() {
        // getStorageVolumes needs API level 24 or later; each call builds a new array.
        return storageManager.getStorageVolumes().toArray();
    }
}
