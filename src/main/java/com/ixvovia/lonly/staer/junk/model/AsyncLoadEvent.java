package com.ixvovia.lonly.staer.junk.model;

/** Posted by CacheLocalService when its scan of the running apps is done (the junk screen's task B). */
public class AsyncLoadEvent {
}
