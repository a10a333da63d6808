package com.ixvovia.lonly.staer.junk.model;

/** Posted by CacheLocalService on a TaskAStartEvent, once app.core.JunkCleaner exists. */
public class TaskARequestEvent {
}
