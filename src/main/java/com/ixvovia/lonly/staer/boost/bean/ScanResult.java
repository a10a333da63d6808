/*
 * Immutable record for one running app, built on app.core.ScanResult with the package as its
 * label. Several getters return the same fields under the names the junk result list reads, so one
 * object can appear in both the boost and the junk lists.
 */
package com.ixvovia.lonly.staer.boost.bean;

/**
 * One running app found by SystemInfo.getRunningApps: the package (label, which the lists key
 * on), the name shown for it, its uid, the memory (PSS, bytes) its processes hold, whether it
 * is a system app and whether it is locked (in the user's view, so listed unchecked). As an
 * app.core.ScanResult of kind 0 its label names the app, as in the requests to stop one.
 */
public class ScanResult extends app.core.ScanResult {
    private final String appName;
    private final int uid;
    private final long memory;
    private final boolean system;
    private final boolean locked;

    public ScanResult(String label, String appName, int uid, long memory, boolean system, boolean locked) {
        // Kind is always 0, so handlers of the parent type read every instance as a single-app
        // entry.
        super(label, 0);
        this.appName = appName;
        this.uid = uid;
        this.memory = memory;
        this.system = system;
        this.locked = locked;
    }

    public int getUid() {
        return uid;
    }

    public long getMemory() {
        return memory;
    }

    public float getSize() {
        // The same byte count as getMemory, widened to float.
        return memory;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isLocked() {
        return locked;
    }

    /** As the junk result reads it: the app's package. */
    public String getPath() {
        return getLabel();
    }

    /** The name the lists show for the app. */
    public String getAppName() {
        return appName;
    }

    /** As the junk result reads it: what the entry is, the app's name. */
    public String getDescription() {
        return appName;
    }

    /** As the junk result reads it: the detail shown under the entry, the app's package. */
    public String getTag() {
        return getLabel();
    }

    /** As the junk result reads it: an app the user does not see may be stopped safely. */
    public boolean isSafe() {
        // An app is unsafe to stop exactly when it is locked.
        return !locked;
    }
}
