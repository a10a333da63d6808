/*
 * Keeps each slot's synced ad units in a private preferences file, one JSON array string per slot
 * key. AdSyncManager hands the whole "ads" object to store(), which checks every array before
 * committing any of them; getAdItems() later turns a slot's stored string back into AdItem
 * objects. Both go through the single instance, whose methods are synchronized, and both reach the
 * file through AdConfig.context, so ContextInstaller must have run first.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ad units of each slot as {@link AdSyncManager} last synced them, in the order the slot tries
 * them. Kept in a preferences file, one JSON array per slot: [{"network": 11, "format": 1,
 * "id": "..."}, ...]; a unit without an id gets the one {@link AdIdResolver} knows.
 */
public class AdCacheStore {
    /**
     * Name of the preferences file, and also the tag of its warnings.
     */
    private static final String FILE = "ad_units";
    private static final String NETWORK = "network";
    private static final String FORMAT = "format";
    private static final String ID = "id";

    private static AdCacheStore instance;

    public static synchronized AdCacheStore getInstance() {
        if (instance == null) {
            instance = new AdCacheStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AdConfig.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The slot's synced units in order; empty where the configuration names none. */
    public synchronized List<AdItem> getAdItems(int slot) {
        List<AdItem> items = new ArrayList<AdItem>();
        // Slots are stored under their decimal strings, e.g. slot 3 under "3".
        String stored = prefs().getString(String.valueOf(slot), null);
        if (stored != null) {
            try {
                items = parse(slot, new JSONArray(stored));
            } catch (JSONException e) {
                // A stored string that is no JSON array leaves the returned list empty instead of
                // throwing to the caller.
                AdLog.logWarning(FILE, "unreadable units of slot " + slot + ": " + e.getMessage());
            }
        }
        return items;
    }

    /** Replaces every slot's units with the synced ones, {"slot": [unit, ...], ...}; a malformed unit rejects them all. */
    synchronized void store(JSONObject ads) throws JSONException {
        // clear() drops slots the new answer leaves out; nothing is written until commit(), so an
        // exception inside the loop keeps the earlier units.
        SharedPreferences.Editor editor = prefs().edit().clear();
        Iterator<String> slots = ads.keys();
        while (slots.hasNext()) {
            String slot = slots.next();
            JSONArray units = ads.getJSONArray(slot);
            // Parsed only as a check: a unit without an int network or format throws
            // JSONException, and a slot key that is not a whole number throws
            // NumberFormatException.
            parse(Integer.parseInt(slot), units);
            editor.putString(slot, units.toString());
        }
        editor.commit();
    }

    private static List<AdItem> parse(int slot, JSONArray units) throws JSONException {
        List<AdItem> items = new ArrayList<AdItem>();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            items.add(new AdItem(slot, unit.getInt(NETWORK), unit.getInt(FORMAT),
                    unit.has(ID) ? unit.getString(ID) : null));
        }
        return items;
    }
}
