package com.ixvovia.lonly.staer.junk.model;

/** Posted by the junk screen until a CleanerReadyEvent tells it that app.core.JunkCleaner is up. */
public class CleanerCheckEvent {
}
