package com.ixvovia.lonly.staer.junk.model;

/** Asks CacheLocalService to scan the running apps; it answers with ScanResultEvents and an AsyncLoadEvent. */
public class JunkScanStartedEvent {
}
