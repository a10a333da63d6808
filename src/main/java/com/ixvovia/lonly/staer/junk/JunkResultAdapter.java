/*
 * Flattens the scan result's groups into one list for StickyListHeaders and keeps the user's check
 * choices beside them. checkedItems holds each entry's state keyed by its JunkItem, by identity,
 * since JunkItem keeps Object's equals. Each group's own flag and its selectedFlags slot are
 * recomputed from that map. itemViews tracks which recycled row shows which item. Positions count
 * entries only, headers come from getHeaderId, and every click calls notifyDataSetChanged so all
 * rows redraw from the maps.
 */
package com.ixvovia.lonly.staer.junk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.util.SizeFormatter;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCategory;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The junk result as a sticky-header list: one header per group (title, size, check box) over its
 * entries (name, detail, size, check box). A row's position counts the entries of all groups before
 * it; its header id is its group's index. Checking a group checks all its entries; a group is
 * checked while all its entries are.
 */
class JunkResultAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /** Which slot of selectedFlags each group (by index in the result) sets. */
    private static final int[] FLAG_OF_GROUP = {0, 1, 3, 2, 4};

    /**
     * One flag per group, in the order CaJunkCActivity.startScan reads them (cache, obsolete APKs,
     * ad cache, residual files, memory): true while the group is checked.
     */
    final boolean[] selectedFlags = new boolean[5];

    private final Context context;
    private final ArrayList<BaseJunk> groups;
    /**
     * JunkItem.checked is read only once, in the constructor, to seed this map; after that the map
     * alone decides, and a missing key reads as unchecked.
     */
    private final Map<JunkItem, Boolean> checkedItems = new HashMap<JunkItem, Boolean>();
    /**
     * Filled in getView as rows are bound; each view appears at most once among the values.
     */
    private final Map<JunkItem, View> itemViews = new HashMap<JunkItem, View>();

    /**
     * Starts an entry checked only when both its group and the entry are checked, then recomputes
     * the group; e.g. a checked group whose entries are true and false ends unchecked with its
     * selectedFlags slot false. Every group must be a JunkCategoryGroup whose children carry
     * JunkItems. There may be at most five groups, since FLAG_OF_GROUP has five slots.
     */
    JunkResultAdapter(Context context, ArrayList<BaseJunk> groups) {
        this.context = context;
        this.groups = groups;
        for (int g = 0; g < groups.size(); g++) {
            JunkCategoryGroup group = (JunkCategoryGroup) groups.get(g);
            for (BaseJunk junk : group.getChildren()) {
                JunkItem item = (JunkItem) junk.getItem();
                checkedItems.put(item, group.isChecked() && item.checked);
            }
            updateGroup(g);
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (BaseJunk group : groups) {
            count += ((JunkCategoryGroup) group).getChildren().size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Walks the groups, subtracting each group's size until the position falls inside one;
        // e.g. with sizes 3 and 2, position 4 gives 4 - 3 = 1, which is entry 1 of the second
        // group. Past the last entry it returns null.
        for (BaseJunk group : groups) {
            List<BaseJunk> children = ((JunkCategoryGroup) group).getChildren();
            if (position < children.size()) {
                return children.get(position);
            }
            position -= children.size();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Does the same walk as getItem but returns the group index. An empty group never matches,
        // so it gets no rows and no header; positions past the end map to the last group.
        for (int g = 0; g < groups.size(); g++) {
            int size = ((JunkCategoryGroup) groups.get(g)).getChildren().size();
            if (position < size) {
                return g;
            }
            position -= size;
        }
        return groups.size() - 1;
    }

    /**
     * Returns null, not false, for an item the adapter was not built with.
     */
    Boolean isItemChecked(JunkItem item) {
        return checkedItems.get(item);
    }

    /** The row now showing the item, or null when it is scrolled away. */
    View findItemView(JunkItem item) {
        return itemViews.get(item);
    }

    /** Checks or unchecks a group and all its entries. */
    void setGroupChecked(int g, boolean checked) {
        JunkCategoryGroup group = (JunkCategoryGroup) groups.get(g);
        for (BaseJunk junk : group.getChildren()) {
            checkedItems.put((JunkItem) junk.getItem(), checked);
        }
        group.setChecked(checked);
        // FLAG_OF_GROUP turns result order into flag order; e.g. group 2 writes slot 3.
        selectedFlags[FLAG_OF_GROUP[g]] = checked;
        notifyDataSetChanged();
    }

    /** Checks or unchecks one entry; its group stays checked only while all its entries are. */
    void setItemChecked(int position, boolean checked) {
        // The position must still point at the entry bound to the row, because both the item and
        // its group are looked up again from it.
        checkedItems.put((JunkItem) ((BaseJunk) getItem(position)).getItem(), checked);
        updateGroup((int) getHeaderId(position));
        notifyDataSetChanged();
    }

    private void updateGroup(int g) {
        JunkCategoryGroup group = (JunkCategoryGroup) groups.get(g);
        // Starts true for a non-empty group and ANDs in each entry; e.g. true, true, false gives
        // false. An empty group keeps whatever it was set to, since the loop never runs.
        boolean all = group.isChecked() || !group.getChildren().isEmpty();
        for (BaseJunk junk : group.getChildren()) {
            all &= Boolean.TRUE.equals(checkedItems.get(junk.getItem()));
        }
        group.setChecked(all);
        selectedFlags[FLAG_OF_GROUP[g]] = all;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.junk_result_header, parent, false);
        }
        // g is fixed at bind time so the listener acts on the group this header shows; each rebind
        // replaces the listener.
        final int g = (int) getHeaderId(position);
        JunkCategoryGroup group = (JunkCategoryGroup) groups.get(g);
        JunkCategory category = (JunkCategory) group.getItem();
        ((TextView) convertView.findViewById(R.id.junk_header_title)).setText(category.titleRes);
        ((TextView) convertView.findViewById(R.id.junk_header_size)).setText(SizeFormatter.formatSizeWithUnit(category.size));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.junk_header_check);
        check.setChecked(group.isChecked());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // new state.
                setGroupChecked(g, ((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.junk_result_item, parent, false);
        }
        JunkItem item = (JunkItem) ((BaseJunk) getItem(position)).getItem();
        // Removes any mapping to this recycled view before adding the new one, so findItemView
        // never returns a row that now shows another item.
        for (Iterator<View> it = itemViews.values().iterator(); it.hasNext(); ) {
            if (it.next() == convertView) {
                it.remove();
            }
        }
        itemViews.put(item, convertView);
        ((TextView) convertView.findViewById(R.id.junk_item_name)).setText(TextUtils.isEmpty(item.title) ? item.name : item.title);
        ((TextView) convertView.findViewById(R.id.junk_item_detail)).setText(item.clipboard ? item.clipboardText : item.tag);
        ((TextView) convertView.findViewById(R.id.junk_item_size)).setText(SizeFormatter.formatSizeWithUnit(item.size));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.junk_item_check);
        // A missing key shows as unchecked.
        check.setChecked(Boolean.TRUE.equals(checkedItems.get(item)));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemChecked(position, ((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }
}
