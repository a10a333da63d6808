package com.ixvovia.lonly.staer.junk.model;

/** Posted by the junk screen until task A (app.core.JunkCleaner up) has finished. */
public class TaskAStartEvent {
}
