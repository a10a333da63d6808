/*
 * Supplies the package sets a boost skips: a fixed list of core system packages and every
 * installed package flagged as part of the system image. Both methods build a new set on each
 * call.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Packages a boost leaves alone: the core of the system, and the installed system apps. */
public class PackageFilter {

    /** The core system processes, never to be stopped. */
    public static Set<String> getExcludedPackages() {
        // A new mutable set every call, so a caller may add to it or remove from it freely.
        Set<String> set = new HashSet<>();
        set.add("android");
        set.add("system");
        set.add("com.android.systemui");
        set.add("com.android.phone");
        set.add("com.android.settings");
        return set;
    }

    /** The installed packages that carry the system flag. */
    public static Set<String> getSystemPackages(Context context) {
        Set<String> set = new HashSet<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            // Packages without an applicationInfo are skipped; updated system apps keep
            // FLAG_SYSTEM, so they are included too.
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                set.add(info.packageName);
            }
        }
        return set;
    }
}
