/*
 * JunkCategoryGroup.add raises size and stamps time; reset zeroes both.
 */
package com.ixvovia.lonly.staer.junk.model;

/** Header data of a junk group: its title, the size of its entries and when it last grew. */
public class JunkCategory {
    public int titleRes;
    public long size;
    public long time;
}
