/*
 * Plain public-field holder with no behaviour; whoever reads it decides how the flags combine. The
 * excludes and extensions lists are raw ArrayLists, null until set, so their element type is not
 * checked at compile time.
 */
package com.ixvovia.lonly.staer.junk.bean;

import java.util.ArrayList;

/**
 * A cache folder the user added to the scan (stored by ItemListStore) and how it is cleaned:
 * every file (wholeDirectory) or only the listed extensions, its sub folders or not, the folder
 * itself too (addPath).
 */
public class CacheDirConfig {
    public String name;
    public String path;
    public boolean enabled;
    public boolean includeSubdirs;
    public boolean deleteEmptyDir;
    public boolean deleteFile;
    public boolean keepRoot;
    public boolean skipHidden;
    public ArrayList excludes;

    public boolean recursive;
    public boolean wholeDirectory;
    public boolean addPath;
    public ArrayList extensions;
}
