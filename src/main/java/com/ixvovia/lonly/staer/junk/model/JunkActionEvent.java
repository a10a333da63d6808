/*
 * The fields are protected and filled only by the subclass JunkCleanEvent, so a bare instance
 * holds mode 0 and null junk.
 */
package com.ixvovia.lonly.staer.junk.model;

/** Asks app.core.JunkCleaner to clean one result row; mode 1 also reports progress. */
public class JunkActionEvent {
    protected int mode;
    protected BaseJunk junk;

    public int getMode() {
        return mode;
    }

    public BaseJunk getJunk() {
        return junk;
    }
}
