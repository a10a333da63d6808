/*
 * Parses the comma-separated config string once, in the constructor, into two final ints, so each
 * instance is immutable.
 */
package com.ixvovia.lonly.staer.ads.internal.bean;

/**
 * A feature switch as the synced configuration gives it: "mode" or "mode,permissionMode", e.g. "1"
 * or "2,1". mode 0 is off, 1 on, any other value leaves it to the user's setting; permissionMode is
 * the second number, which MainActivity reads to ask for the overlay permission (1 always, 2 when
 * the charge lock or unlock clean is on). A missing or unreadable part is 0, so an empty
 * configuration is off.
 */
public class AdTimeConfig {
    public final int mode;
    public final int permissionMode;

    public AdTimeConfig(String config) {
        // A null config gives no parts, so both values fall to 0.
        String[] parts = config == null ? new String[0] : config.split(",");
        mode = parse(parts, 0);
        permissionMode = parse(parts, 1);
    }

    private static int parse(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            // Each part is trimmed, so "2, 1" gives mode 2 and permissionMode 1. Parts past the
            // second are ignored.
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
