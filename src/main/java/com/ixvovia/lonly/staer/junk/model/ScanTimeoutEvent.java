package com.ixvovia.lonly.staer.junk.model;

/** Posted when a scan has run too long; app.core.JunkCleaner then cancels it. */
public class ScanTimeoutEvent {
}
