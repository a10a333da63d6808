package com.ixvovia.lonly.staer.junk.model;

/** Answer of app.core.JunkCleaner to a CleanerPingEvent: the junk cleaner is up. */
public class CleanerReadyEvent {
}
