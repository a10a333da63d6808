/*
 * The path starts null and is set after construction through setPath.
 */
package com.ixvovia.lonly.staer.junk.model;

/** The path app.core.JunkCleaner is deleting. */
public class ProgressEvent {
    private String path;

    public void setPath(String path) {
        this.path = path;
    }
}
