/*
 * Holds a header's entries and keeps the header's JunkCategory totals in step with them: add
 * appends an entry and adds its JunkItem size, for example 100 plus an entry of 40 gives 140.
 * reset empties the list and zeroes size and time. The group's data must be a JunkCategory, set
 * through setData before add, getSize, getTime or reset, and every child's payload must be a
 * JunkItem, or the casts fail.
 */
package com.ixvovia.lonly.staer.junk.model;

import java.util.ArrayList;
import java.util.List;

/** A group of the junk result (cache, obsolete APKs, residual files, ad cache, memory) and its entries. */
public class JunkCategoryGroup extends BaseJunk {
    public final List<BaseJunk> children = new ArrayList<BaseJunk>();
    /** Set once the cache entries have been put in their display order. */
    public boolean sorted;
    private boolean checked;
    private boolean expanded;

    public List<BaseJunk> getChildren() {
        return children;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void open() {
        expanded = true;
    }

    public void close() {
        expanded = false;
    }

    /** Adds an entry and counts its size into the group's. */
    public void add(BaseJunk junk) {
        children.add(junk);
        JunkCategory category = (JunkCategory) getItem();
        category.size += ((JunkItem) junk.getItem()).size;
        category.time = System.currentTimeMillis();
    }

    public long getSize() {
        return ((JunkCategory) getItem()).size;
    }

    public Long getTime() {
        return ((JunkCategory) getItem()).time;
    }

    /** Empties the group: no entries, no size. */
    public void reset() {
        // checked and sorted are left as they are, so a reset group keeps its check state for the
        // next result.
        children.clear();
        JunkCategory category = (JunkCategory) getItem();
        category.size = 0L;
        category.time = 0L;
    }
}
