/*
 * Builds small fixed word lists for the junk scan, a new mutable list on each call.
 */
package com.ixvovia.lonly.staer.common.util;

import java.util.ArrayList;
import java.util.List;

/** Word lists the junk scan checks names and paths against. */
public final class StringListFactory {

    /** Names never listed as junk: files that other apps need where they are. */
    public static List<String> getKeptNames() {
        List<String> list = new ArrayList<String>();
        list.add(".nomedia");
        return list;
    }

    /** Paths whose empty folders are kept: folders the system and apps expect to exist. */
    public static List<String> getKeptEmptyDirs() {
        List<String> list = new ArrayList<String>();
        // The entries are lower case and start with a slash.
        list.add("/android/data");
        list.add("/android/obb");
        list.add("/dcim");
        return list;
    }
}
