/*
 * Plain rule holder. The constructor sets only path and label, so safe and wholeDirectory start
 * false until the caller sets them.
 */
package com.ixvovia.lonly.staer.junk.bean;

/**
 * A scan rule for a folder of useless cache: the folder (path, relative to a storage root), the name
 * shown for it (label), whether it is safe to clean (safe) and how it is collected: with
 * wholeDirectory its files and empty folders, else all it holds and the folder itself.
 */
public class KeyValueBean {
    public String path;
    public String label;
    public boolean safe;
    public boolean wholeDirectory;

    public KeyValueBean(String path, String label) {
        this.path = path;
        this.label = label;
    }
}
