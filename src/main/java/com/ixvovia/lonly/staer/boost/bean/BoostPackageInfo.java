/*
 * Static lookup of the given context's package name; a null context gives null instead of
 * throwing.
 */
package com.ixvovia.lonly.staer.boost.bean;

import android.content.Context;

/** The booster's own package, which a boost never stops. */
public class BoostPackageInfo {

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }
}
