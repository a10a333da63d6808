/*
 * Immutable: the size is fixed when the event is built.
 */
package com.ixvovia.lonly.staer.junk.model;

/** The junk size found so far, in bytes, for the junk screen's counter. */
public class JunkSizeEvent {
    public final long size;

    public JunkSizeEvent(long size) {
        this.size = size;
    }
}
