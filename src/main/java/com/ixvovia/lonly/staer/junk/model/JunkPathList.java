/*
 * The JunkItem is the row's payload; the folder paths go into the live list that getPaths returns,
 * which starts empty.
 */
package com.ixvovia.lonly.staer.junk.model;

import java.util.ArrayList;
import java.util.List;

/** A residual-files row: the folders left by one app or publisher, deleted together. */
public class JunkPathList extends BaseJunk {
    private final List<String> paths = new ArrayList<String>();

    public JunkPathList(JunkItem item) {
        super(item);
    }

    public List<String> getPaths() {
        return paths;
    }
}
