/*
 * Turns a slot number into a list of AdSlotKey units. loadSlots takes the cached AdItem list from
 * AdCacheStore or, when that list is null or empty, a freshly built plan from RequestBuilder.
 * loadAdUnits then converts each item, and where an item carries no unit ID, the ID is resolved
 * through AdIdResolver.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import com.ixvovia.lonly.staer.common.util.FormatUtil;

public class AdLoader {

    private static AdSlotKey toAdUnit(AdItem request) {
        AdSlotKey unit = new AdSlotKey();
        unit.setNetwork(request.network);
        unit.setFormat(request.format);
        String provided = request.unitId;
        // Only an item whose unitId FormatUtil reports as empty falls back to AdIdResolver, which
        // can itself return null.
        if (FormatUtil.isEmpty(provided)) {
            provided = AdIdResolver.resolveId(request);
        }
        unit.setUnitId(provided);
        return unit;
    }

    public static List<AdItem> loadSlots(int slot) {
        List<AdItem> results = null;
        try {
            results = AdCacheStore.getInstance().getAdItems(slot);
            if (results == null || results.size() <= 0) {
                results = RequestBuilder.buildRequests(slot);
            }
        } catch (Exception ex) {
            // Any exception from the cache or the builder is printed and becomes null, which
            // loadAdUnits passes straight to its caller.
            ex.printStackTrace();
            results = null;
        }
        return results;
    }

    public static ArrayList<AdSlotKey> loadAdUnits(int slot) {
        List<AdItem> items = loadSlots(slot);
        if (items == null) {
            return null;
        }
        ArrayList<AdSlotKey> units = new ArrayList<>();
        for (AdItem item : items) {
            units.add(toAdUnit(item));
        }
        return units;
    }
}
