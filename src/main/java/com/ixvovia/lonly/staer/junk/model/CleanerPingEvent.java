package com.ixvovia.lonly.staer.junk.model;

/** Posted by CacheLocalService on a CleanerCheckEvent, once app.core.JunkCleaner exists. */
public class CleanerPingEvent {
}
