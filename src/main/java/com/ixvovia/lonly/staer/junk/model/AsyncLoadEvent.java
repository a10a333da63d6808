package com.ixvovia.lonly.staer.junk.model;

/** Posted by CacheLocalService when its scan of the running apps is done. */
public class AsyncLoadEvent {
}
