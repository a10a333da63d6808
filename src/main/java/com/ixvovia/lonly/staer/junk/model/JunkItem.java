/*
 * Mutable record that the scan fills and the result list shows. The constructor sets the ten core
 * fields. category, title, the clipboard and rule fields and the path sets keep their defaults (0,
 * false, null) until the scanner fills them. It does not override equals or hashCode, so maps such
 * as JunkResultAdapter's checked state key it by identity. The result list shows title when it is
 * non-empty, else name, and shows clipboardText instead of tag when clipboard is set.
 */
package com.ixvovia.lonly.staer.junk.model;

import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;

import java.util.List;
import java.util.Set;

/**
 * One thing the junk scan found. kind: 1 a file (obsolete APK group), 2 an app or system cache,
 * 3 ad files, 4 the clipboard or a running app, 5 residual files, 8 other, 10 a set of folders or
 * files (empty folders, logs, temp files, thumbnails, useless caches). category tells the cache and
 * folder sets apart (0 app cache, 1 cache of all apps, 2 folders, 3 thumbnails, 4 useless cache,
 * 41 user's cache folders, 5 log files, 6 temp files, 7 system cache).
 */
public class JunkItem {
    public int kind;
    public List<RunningProcessBean> processes;
    public long size;
    /** The package of a running app (null for the clipboard), else the name of who left the junk. */
    public String label;
    /** 2 safe to clean, 1 to look at first. */
    public int level;
    /**
     * Only the starting choice: JunkResultAdapter keeps its own checked state and starts an entry
     * checked when both this and its group are.
     */
    public boolean checked;
    public String tag;
    public String name;
    public String filePath;
    public Object icon;

    public int category;
    public int displayType;
    public String title;
    public String description;
    public boolean safe;
    public boolean clipboard;
    public String clipboardText;
    public String rulePath;
    public boolean fromRule;

    public Set folderPaths;
    public Set uselessPaths;
    public Set logPaths;
    public Set tempPaths;
    public Set systemCachePaths;

    public JunkItem(int kind, String description, long size, String label, int level,
                    boolean checked, String tag, String name, String filePath, Object icon) {
        this.kind = kind;
        this.description = description;
        this.size = size;
        this.label = label;
        this.level = level;
        this.checked = checked;
        this.tag = tag;
        this.name = name;
        this.filePath = filePath;
        this.icon = icon;
    }
}
