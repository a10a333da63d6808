package com.ixvovia.lonly.staer.junk.model;

/** Posted by app.core.JunkCleaner when one checked entry of the result has been cleaned. */
public class ActionDoneEvent {
}
