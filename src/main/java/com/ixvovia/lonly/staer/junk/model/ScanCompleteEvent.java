package com.ixvovia.lonly.staer.junk.model;

/** Posted once CacheLocalService has answered both start tasks; app.core.JunkCleaner then runs JunkScanner. */
public class ScanCompleteEvent {
}
