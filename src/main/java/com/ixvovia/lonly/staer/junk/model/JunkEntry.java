/*
 * All fields are public and start at their defaults: booleans false, memorySize 0, strings and
 * paths null until filled.
 */
package com.ixvovia.lonly.staer.junk.model;

import java.util.List;

/**
 * One entry of a JunkGroup: a running app (package, name, memory) or files to delete (one path, or
 * several paths when grouped).
 */
public class JunkEntry {
    public boolean checked;
    public String packageName;
    public String appName;
    public long memorySize;
    public boolean grouped;
    public String path;
    public List<String> paths;
}
