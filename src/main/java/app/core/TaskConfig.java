/*
 * Bundles a level with two lists and a set, plus two public state constants.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskConfig {
    public static int STATE_ACTIVE = 1;
    public static int STATE_IDLE = 2;

    private int level = 0;
    private List pending = new ArrayList();
    private List entries = new ArrayList();
    private Set keys = new HashSet();

    /**
     * Keeps the caller's collections by reference, replacing the empty initial ones, so later
     * changes made by the caller show here and null arguments stay null.
     */
    public TaskConfig(List entries, Set keys , List pending ,  int level) {
        this.entries = entries;
        this.keys = keys;
        this.pending = pending;
        this.level = level;
    }
}
