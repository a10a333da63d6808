package com.ixvovia.lonly.staer.junk.model;

/** Posted when the junk screen shows a new result; app.core.JunkCleaner then drops its finished scan. */
public class ClearResultEvent {
}
