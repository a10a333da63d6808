/*
 * Immutable wrapper of one JunkGroup, fixed at construction and read through getGroup.
 */
package com.ixvovia.lonly.staer.junk.model;

/** Asks app.core.JunkCleaner to delete the paths of every entry of a group, quietly. */
public class JunkGroupEvent {
    private final JunkGroup group;

    public JunkGroupEvent(JunkGroup group) {
        this.group = group;
    }

    public JunkGroup getGroup() {
        return group;
    }
}
