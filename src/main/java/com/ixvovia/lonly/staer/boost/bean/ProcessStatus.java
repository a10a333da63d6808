/*
 * Plain int constants that fit directly into an int status field.
 */
package com.ixvovia.lonly.staer.boost.bean;

/** Kind of a listed running app, kept in RunningProcessBean.status. */
public class ProcessStatus {
    public static final int NORMAL = 0;
    public static final int SYSTEM = 1;
}
