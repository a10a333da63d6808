/*
 * Adds the setters for JunkActionEvent's protected mode and junk, so the event is filled first and
 * then posted.
 */
package com.ixvovia.lonly.staer.junk.model;

/** The JunkActionEvent the result list posts for each checked row when cleaning starts. */
public class JunkCleanEvent extends JunkActionEvent {

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setJunk(BaseJunk junk) {
        this.junk = junk;
    }
}
