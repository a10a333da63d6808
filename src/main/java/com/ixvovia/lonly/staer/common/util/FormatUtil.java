/*
 * Formats sizes through SystemInfo, with a scale for one manufacturer, and tests text for
 * emptiness.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.os.Build;

import app.core.StringDecoder;

public class FormatUtil {
    public static String formatSize(Context context, long size) {

        if(Build.MANUFACTURER.equals(StringDecoder.decode(""))){
            // The size is multiplied then truncated: 1,000,000,000 becomes 1,073,742,000 before
            // formatting.
            return SystemInfo.formatSize(context, (long) (size * 1.073742));
        }
        return SystemInfo.formatSize(context, size );
    }

    public static boolean isEmpty(CharSequence str) {
        // Besides null and "", one decoded string also counts as empty.
        if (str == null || str.equals("") || str.equals(StringDecoder.decode(""))) {
            return true;
        }
        return false;
    }
}
