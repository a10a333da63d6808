package com.ixvovia.lonly.staer.junk.model;

/** Answer of app.core.JunkCleaner to a TaskARequestEvent: the junk cleaner is up (the junk screen's task A). */
public class TaskAFinishedEvent {
}
