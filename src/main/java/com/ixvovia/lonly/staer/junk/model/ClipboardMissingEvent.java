package com.ixvovia.lonly.staer.junk.model;

/** Asks CacheLocalService for the last stage of a scan: the clipboard check and the end of the running-app list. */
public class ClipboardMissingEvent {
}
