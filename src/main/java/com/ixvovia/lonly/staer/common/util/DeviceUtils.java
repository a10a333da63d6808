/*
 * Answers device questions for the app: whether any network is active, the total and free bytes of
 * the data partition, and an upper-case country code.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import app.core.StringDecoder;

import com.ixvovia.lonly.staer.main.CacheApplication;

import java.util.Locale;

public class DeviceUtils {
    private static final String TAG = DeviceUtils.class.getSimpleName();

    public static boolean isNetworkAvailable() {
        // Both permission checks must pass before the connectivity service is asked; if either
        // fails, the method returns false.
        if (!AppUtils.hasPermission(StringDecoder.decode(""))) {

            return false;
        }
        if (!AppUtils.hasPermission(StringDecoder.decode(""))) {

            return false;
        }

        NetworkInfo ni;
        try {
            ConnectivityManager cm = (ConnectivityManager) CacheApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm != null ? cm.getActiveNetworkInfo() : null;
            // Any non-null active network info counts as available; its connected state is not
            // checked.
            if (ni != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long getTotalStorageBytes() {

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = statFs.getBlockSize();

        long blockCount = statFs.getBlockCount();

        // getBlockSize is widened to long, so the product cannot overflow int: 1,000,000 blocks of
        // 4,096 bytes give 4,096,000,000.
        return blockCount * blockSize;
    }

    public static long getAvailableStorageBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = statFs.getBlockSize();

        // Counts only the blocks that apps may use, not the ones reserved for the system.
        long blockAvailable = statFs.getAvailableBlocks();

        return blockAvailable * blockSize;
    }

    public static String getCountryCode()
    {
        String countryCode= StringDecoder.decode("");
        // A non-empty decoded value wins over the default locale's country; whichever is used is
        // then upper-cased.
        if(FormatUtil.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        if(!FormatUtil.isEmpty(countryCode)) {
            return countryCode.toUpperCase();
        }
        return StringDecoder.decode("");
    }
}
