package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class AdItemCache {
    private static final String TAG = AdItemCache.class.getSimpleName();
    HashMap<AdSlotKey, ArrayList<AdItem2>> itemsByKey = new HashMap<AdSlotKey, ArrayList<AdItem2>>();

    ArrayList<AdItem2> getItemsFor(AdSlotKey key) {
        trim();
        return itemsByKey.get(key);
    }

    //drops removable items and keeps at most 3 per slot, removing shown ones first
    public void trim() {
        Collection<ArrayList<AdItem2>> values = itemsByKey.values();
        int count = 0;
        for (ArrayList<AdItem2> each : values) {
            if (each == null) {
                continue;
            } else {
                ArrayList<AdItem2> shown = new ArrayList<AdItem2>();
                for (int i = 0; i < each.size(); i++) {
                    AdItem2 adItem2 = each.get(i);
                    if (adItem2.isRemovable()) {
                        shown.add(adItem2);
                    }
                }
                each.removeAll(shown);
            }

            for (int i = 0; i < each.size(); i++) {
                if (each.size() > 3) {
                    Collections.sort(each, AdItem2.TIME_ORDER);
                    //skip never-shown ones and remove shown ones until 3 are left
                    int j = 0;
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

    public void remove(AdItem2 item) {
        AdSlotKey key = item.getKey();
        ArrayList<AdItem2> el = itemsByKey.get(key);
        if (el != null) {
            el.remove(item);
        }
    }

    boolean containsAvailable(ArrayList<AdSlotKey> keys) {
        for (AdSlotKey key : keys) {
            ArrayList<AdItem2> bunch = getItemsFor(key);
            if (bunch == null) continue;
            for (AdItem2 item : bunch) {
                if (key.equals(item.getKey())) {
                    if (item.isNeverShown()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public Collection<ArrayList<AdItem2>> getAllItems() {
        return itemsByKey.values();
    }

    public void add(AdItem2 item) {
        AdSlotKey key = item.getKey();
        ArrayList<AdItem2> list = itemsByKey.get(key);
        if (list == null) {
            list = new ArrayList<AdItem2>();
            itemsByKey.put(key, list);
        }
        list.add(item);
        trim();
    }
}
