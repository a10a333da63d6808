/*
 * Wraps one untyped payload, so callers must cast what getItem returns, and a row built with the
 * wrong payload fails only at that cast. The no-argument constructor leaves data null until
 * setData.
 */
package com.ixvovia.lonly.staer.junk.model;

/**
 * One row of the junk result: a group header (JunkCategoryGroup, holding a JunkCategory) or an entry of a
 * group (holding the JunkItem the scan found).
 */
public class BaseJunk {
    protected Object data;

    public BaseJunk() {
    }

    public BaseJunk(Object data) {
        this.data = data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The JunkItem of an entry, the JunkCategory of a group. */
    public Object getItem() {
        return data;
    }
}
