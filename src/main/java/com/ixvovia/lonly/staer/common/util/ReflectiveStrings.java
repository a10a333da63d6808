/*
 * Calls a public no-argument getPath method on any object through reflection.
 */
package com.ixvovia.lonly.staer.common.util;

/** Reads a string property that the platform does not publish, by reflection. */
public class ReflectiveStrings {

    /** The path of a storage volume (its getPath()). */
    public static String getVolumePath(Object target) throws Exception {
        // Throws when target is null, when no public getPath exists, or when the call fails; a
        // result that is not a String throws ClassCastException.
        return (String) target.getClass().getMethod("getPath").invoke(target);
    }
}
