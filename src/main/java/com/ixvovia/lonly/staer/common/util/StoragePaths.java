/*
 * One static flag shared by the whole process; JunkPackageReceiver sets it back to false.
 */
package com.ixvovia.lonly.staer.common.util;

/**
 * State of the junk result kept for the app: stored once a scan result has been stored
 * (CacheApplication.setProcessList); the running apps are not taken in again until it is reset.
 */
public final class StoragePaths {
    public static boolean stored;
}
