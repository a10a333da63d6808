package com.ixvovia.lonly.staer.junk.model;

/** Starts the cleaning of the checked result rows (JunkCResultFrag). */
public class JunkCleanStartEvent {
}
