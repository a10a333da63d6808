/*
 * The JunkItem passed in becomes the row's payload through BaseJunk; entries start empty and are
 * added through the live list that getEntries returns.
 */
package com.ixvovia.lonly.staer.junk.model;

import java.util.ArrayList;
import java.util.List;

/** A result row made of several entries; cleaning it deletes the paths of each entry. */
public class JunkGroup extends BaseJunk {
    private final List<JunkEntry> entries = new ArrayList<JunkEntry>();

    public JunkGroup(JunkItem item) {
        super(item);
    }

    public List<JunkEntry> getEntries() {
        return entries;
    }
}
