/*
 * Turns a package name or file path into a display name. It tries the installed app's label first,
 * then the label stored inside an APK file, then the bare file name.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

/** Names shown for what the junk scan finds: installed apps, APK files and other files. */
public final class NameResolver {

    /** The label of an installed package, or null. */
    public static String lookupName(Context context, String packageName) {
        // A null or empty name returns null before PackageManager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception e) {
            return null;
        }
    }

    /** The name trimmed, with its runs of white space made single spaces. */
    public static String normalize(String name) {
        // For example, "  My \t  App \n" becomes "My App", and null becomes an empty string.
        return name == null ? "" : name.trim().replaceAll("\\s+", " ");
    }

    /** The label of an installed package, else of the app in an APK file, else the file's name. */
    public static String resolveName(Context context, String value) {
        // value is first tried as a package name, so a path reaches the file checks only when no
        // installed package has that name.
        String label = lookupName(context, value);
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        File file = new File(value);
        if (file.isFile()) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(value, 0);
                if (info != null && info.applicationInfo != null) {
                    // An archive's ApplicationInfo has no source path set, so both are pointed at
                    // the file to let the label load from the APK's own resources.
                    info.applicationInfo.sourceDir = value;
                    info.applicationInfo.publicSourceDir = value;
                    return String.valueOf(pm.getApplicationLabel(info.applicationInfo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for a path that is not a file, an archive that cannot be parsed, or an error;
        // for /sdcard/x.apk it gives x.apk.
        return file.getName();
    }
}
