/*
 * Holds loaded ads grouped by slot key and prunes them. Each add and each read through getItemsFor
 * runs trim. trim first drops items that report themselves removable, then cuts each slot's list
 * toward three items. Only shown items (nonzero last-shown time) are removed in that second step,
 * so never-shown items stay even if a slot is left with more than three.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class AdItemCache {
    private static final String TAG = AdItemCache.class.getSimpleName();
    /**
     * Lists are changed in place; getItemsFor and getAllItems hand out these live lists, not
     * copies.
     */
    HashMap<AdSlotKey, ArrayList<CachedAd>> itemsByKey = new HashMap<AdSlotKey, ArrayList<CachedAd>>();

    /**
     * Returns null for a key that was never added.
     */
    ArrayList<CachedAd> getItemsFor(AdSlotKey key) {
        trim();
        return itemsByKey.get(key);
    }

    //drops removable items and keeps at most 3 per slot, removing shown ones first
    public void trim() {
        Collection<ArrayList<CachedAd>> values = itemsByKey.values();
        int count = 0;
        for (ArrayList<CachedAd> each : values) {
            if (each == null) {
                continue;
            } else {
                ArrayList<CachedAd> removable = new ArrayList<CachedAd>();
                for (int i = 0; i < each.size(); i++) {
                    CachedAd item = each.get(i);
                    if (item.isRemovable()) {
                        removable.add(item);
                    }
                }
                each.removeAll(removable);
            }

            // Only the first pass can remove anything. After the while loop ends, the list either
            // has three items or its surplus is all never-shown, so later passes only re-sort and
            // rescan.
            for (int i = 0; i < each.size(); i++) {
                if (each.size() > 3) {
                    Collections.sort(each, CachedAd.TIME_ORDER);
                    //skip never-shown ones and remove shown ones until 3 are left
                    int j = 0;
                    // Example with five items in TIME_ORDER order whose last-shown times are
                    // 0,10,0,20,30: j=0 is skipped, the 10 is removed, j stays at 1 and finds a 0
                    // so moves on, then the 20 is removed, leaving 0,0,30.
                    while (each.size() > 3) {
                        if (j >= each.size()) {
                            break;
                        }
                        if (each.get(j).getLastShownTime() == 0) {
                            j++;
                            continue;
                        } else {
                            if (j < each.size()) {
                                each.remove(j);
                                count++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the item's key has no list.
     */
    public void remove(CachedAd item) {
        AdSlotKey key = item.getKey();
        ArrayList<CachedAd> el = itemsByKey.get(key);
        if (el != null) {
            el.remove(item);
        }
    }

    /**
     * True as soon as any listed key holds a never-shown item; each key lookup also triggers a
     * trim.
     */
    boolean containsAvailable(ArrayList<AdSlotKey> keys) {
        for (AdSlotKey key : keys) {
            ArrayList<CachedAd> bunch = getItemsFor(key);
            if (bunch == null) continue;
            for (CachedAd item : bunch) {
                if (key.equals(item.getKey())) {
                    if (item.isNeverShown()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public Collection<ArrayList<CachedAd>> getAllItems() {
        return itemsByKey.values();
    }

    public void add(CachedAd item) {
        AdSlotKey key = item.getKey();
        ArrayList<CachedAd> list = itemsByKey.get(key);
        if (list == null) {
            list = new ArrayList<CachedAd>();
            itemsByKey.put(key, list);
        }
        list.add(item);
        // Trimming right after the add can remove the new item at once if it already reports
        // itself removable.
        trim();
    }
}
