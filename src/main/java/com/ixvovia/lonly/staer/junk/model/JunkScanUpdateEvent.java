package com.ixvovia.lonly.staer.junk.model;

/** Asks JCScanFragment to refresh the size of each junk group. */
public class JunkScanUpdateEvent {
}
