/*
 * Holds one JunkItem given to the constructor and returns it from getItem, storing null as given.
 */
package app.core;

import com.ixvovia.lonly.staer.junk.model.JunkItem;

public final class JunkItemHolder {
    private JunkItem item = null;

    public JunkItemHolder(JunkItem item) {
        this.item = item;
    }

    public final JunkItem getItem() {
        return item;
    }
}
