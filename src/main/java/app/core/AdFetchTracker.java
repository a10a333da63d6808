/*
 * Tracks ad loads in flight per slot key, so that several positions asking for the same slot share
 * one load, and holds a per-slot wait after a load ends. load marks the key pending and starts the
 * provider with the shared callback. When the provider reports back, that callback clears the
 * pending mark and records an expiry if the provider has one. It then passes the result to every
 * listener queued for that key through addCallback and drops that queue. Callers queue their
 * listener before calling load, so the listener is in place when the result arrives.
 */
package app.core;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;

public class AdFetchTracker {
    private Context context;
    /**
     * Keys whose load has started and has not yet reported back; isPending reads this to decide
     * whether a caller should join an existing load.
     */
    private HashMap<AdSlotKey, AdProvider> pendingLoaders = new HashMap<AdSlotKey, AdProvider>();
    /**
     * Absolute wall-clock time in millis before which a key is not loaded again; written only when
     * the provider's expire duration is nonzero.
     */
    private HashMap<AdSlotKey, Long> expiryTimes = new HashMap<AdSlotKey, Long>();
    /**
     * Listeners waiting on each key, indexed by position, so a second addCallback for the same
     * position replaces the first instead of adding to it.
     */
    private HashMap<AdSlotKey, SparseArray<AdLoadListener>> pendingCallbacks = new HashMap<AdSlotKey, SparseArray<AdLoadListener>>();
    public AdFetchTracker(Context context) {
        this.context = context;
    }

    /**
     * One listener instance serves every provider, because each method resolves the slot from the
     * provider's key.
     */
    AdLoadListener callback = new AdLoadListener() {
        // Example: a duration of 60000 reported at time T stores T+60000, and load refuses that
        // key until then; a duration of 0 (the AdProvider default) stores nothing, so the slot can
        // reload at once.
        private void recordExpiry(AdProvider provider) {
            pendingLoaders.remove(provider.getKey());
            long expiry = provider.getExpireDuration();
            if (expiry != 0) {
                expiryTimes.put(provider.getKey(), System.currentTimeMillis() + expiry);
            }
        }

        @Override
        public void onNoAd(AdProvider provider) {
            // A no-fill records no expiry, so the same slot may be tried again immediately.
            pendingLoaders.remove(provider.getKey());
            SparseArray<AdLoadListener> callbacks = getCallbacks(provider);
            // The queue is detached before the loop runs, so a listener that queues again while
            // being notified goes into a fresh array rather than the one being iterated.
            pendingCallbacks.remove(provider.getKey());
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.valueAt(i).onNoAd(provider);
            }
        }

        @Override
        public void onLoaded(AdProvider provider, CachedAd item) {
            if (provider != null && item != null) {
                // Stamping the provider's position onto the item lets the close, click and
                // impression routing in AdManager find the listeners for the right position.
                item.setPosition(provider.getPosition());
            }
            recordExpiry(provider);
            // The item is cached before listeners run, so a listener that looks up the cache
            // already sees the new ad.
            AdManager.onAdLoaded(provider.getPosition(), item);
            SparseArray<AdLoadListener> callbacks = getCallbacks(provider);
            pendingCallbacks.remove(provider.getKey());
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.valueAt(i).onLoaded(provider, item);
            }

        }

        @Override
        public void onError(AdProvider provider, CachedAd item, String err) {
            if (provider != null && item != null) {
                item.setPosition(provider.getPosition());
            }
            // A failed load also starts the expiry window, exactly as a successful one does.
            recordExpiry(provider);
            AdManager.onAdError(provider.getPosition(), item, err);
            SparseArray<AdLoadListener> callbacks = getCallbacks(provider);
            pendingCallbacks.remove(provider.getKey());
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.valueAt(i).onError(provider, item, err);
            }
        }

        // Never returns null; a missing queue is created and stored under the provider's key.
        SparseArray<AdLoadListener> getCallbacks(AdProvider provider) {
            SparseArray<AdLoadListener> cur = pendingCallbacks.get(provider.getKey());
            if (cur == null) {
                cur = new SparseArray<AdLoadListener>();
                pendingCallbacks.put(provider.getKey(), cur);
            }
            return cur;
        }
    };
    /**
     * loads the provider unless its slot is still within the expiry window
     */
    void load(AdProvider provider) {
        // Inside the window the provider is not loaded. Every queued listener gets a no-fill
        // instead, which in AdManager moves its walk on to the next unit.
        if (expiryTimes.containsKey(provider.getKey())) {
            if (System.currentTimeMillis() < expiryTimes.get(provider.getKey())) {
                AdLog.logWarning(StringDecoder.decode(""), StringDecoder.decode("") + AdStats.getPositionName(provider.getPosition()) + StringDecoder.decode(""));
                //load next one
                callback.onNoAd(provider);
                return;
            } else {
                //reset
                expiryTimes.remove(provider.getKey());
            }
        }

        // The key is marked pending before provider.load runs, so a result delivered synchronously
        // from inside load can still clear the mark.
        pendingLoaders.put(provider.getKey(), provider);
        provider.load(context, callback);
        AdLog.logInfo(StringDecoder.decode(""), provider.getClass().getSimpleName() + StringDecoder.decode("") + provider.getKey().toString() + StringDecoder.decode("") + pendingLoaders.containsKey(provider.getKey()));
    }

    void addCallback(AdSlotKey key, int pos, AdLoadListener callback) {
        SparseArray<AdLoadListener> callbacks = pendingCallbacks.get(key);
        if (callbacks == null) {
            callbacks = new SparseArray<AdLoadListener>();
            pendingCallbacks.put(key, callbacks);
        }
        callbacks.put(pos, callback);
    }

    public boolean isPending(AdSlotKey key) {
        return pendingLoaders.containsKey(key);
    }
}
