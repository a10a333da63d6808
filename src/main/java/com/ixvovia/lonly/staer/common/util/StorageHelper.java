/*
 * Tells media files apart by their file name and keeps a record of deleted media paths in private
 * shared preferences.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

/** Media files among the junk: which files are pictures, videos or music, and the list of those deleted. */
public final class StorageHelper {
    static final String PREFS = "junk_media";
    static final String KEY_PATHS = "deleted_media";

    public static boolean isMediaFile(String path) {
        // Judged only from the file name's extension through the JDK's type map; an unknown
        // extension or no extension gives false.
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("audio/"));
    }

    /** Records the path of a media file that is being deleted. */
    public static void saveFilePath(Context context, String path) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The stored set is copied before adding, because the instance returned by getStringSet
        // must not be changed; adding a path that is already there leaves the set as it was.
        Set<String> paths = new HashSet<String>(prefs.getStringSet(KEY_PATHS, new HashSet<String>()));
        paths.add(path);
        prefs.edit().putStringSet(KEY_PATHS, paths).apply();
    }
}
