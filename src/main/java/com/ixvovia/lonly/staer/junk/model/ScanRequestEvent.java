package com.ixvovia.lonly.staer.junk.model;

/** Posted by app.core.JunkCleaner when no scan was stored within the last three days. */
public class ScanRequestEvent {
}
