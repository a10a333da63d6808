/*
 * Coordinates ad requests, caching and lifecycle events for numbered positions. requestAds fetches
 * a position's ordered slot keys on a worker thread, then walks them on the main looper with
 * loadNext. Each no-fill or error moves the walk to the next key, while a successful load ends it
 * and notifies the position's LoadedListener. Loaded items go into a cache that every instance
 * shares through the static onAdLoaded, and getBestAd serves from that cache. Display, close and
 * dismiss events arrive through static methods that log stats, update the cache and call
 * per-position listeners.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.common.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdManager {
    /**
     * Static, so every manager and the fetch tracker's callback feed and read the same cache.
     */
    private static AdItemCache cache = new AdItemCache();
    private static SparseArray<ImpressionListener> impressionListeners = new SparseArray<ImpressionListener>();
    private static SparseArray<CloseListener> closeListeners = new SparseArray<CloseListener>();
    private static SparseArray<ClickListener> clickListeners = new SparseArray<ClickListener>();
    /**
     * The global listeners run after the per-position listener for the same event.
     */
    public static ImpressionListener globalImpressionListener;
    public static ClickListener globalClickListener;
    /**
     * Per instance, unlike the other listener tables, so only the manager whose requestAds started
     * a load notifies its loaded listener.
     */
    private SparseArray<LoadedListener> loadedListeners = new SparseArray<LoadedListener>();
    /**
     * One tracker per manager, so loads in flight are shared only among requests made through this
     * instance.
     */
    private AdFetchTracker fetcher;
    private Context context;

    public AdManager(Context ctx) {
        context = ctx;
        fetcher = new AdFetchTracker(context);
    }

    //falls back to a never-shown cached ad whose network and format match one of the keys
    private CachedAd pickFillFirst(List<AdSlotKey> keys) {
        CachedAd emergencyBackup = null;
        StatsLogger params = new StatsLogger("adsparser");
        // The fallback runs only while the "fillfirst" setting reads 1, which is also its default;
        // any other value makes this return null.
        int control = params.getInt("fillfirst", 1);
        if (control == 1) {
            Collection<ArrayList<CachedAd>> lists = cache.getAllItems();
            if (lists != null) {
                for (AdSlotKey key : keys) {
                    int network = key.getNetwork();
                    int format = key.getFormat();
                    for (ArrayList<CachedAd> list : lists) {
                        if (list == null) continue;
                        for (CachedAd item : list) {
                            int itemFormat = item.getKey().getFormat();
                            // A format-1 key also accepts format-2 items, not the reverse. For
                            // example, a key with network 5 and format 1 matches items (5,1) and
                            // (5,2) but not (5,3).
                            if (network == item.getKey().getNetwork() &&
                                    (format == itemFormat || (format == 1 && itemFormat == 2))
                                    ) {
                                if (item.isNeverShown()) {
                                    // There is no break, so the result is the last never-shown
                                    // match found across all keys and lists.
                                    emergencyBackup = item;
                                }
                            }
                        }
                    }
                }
            }
        }
        return emergencyBackup;
    }

    /**
     * Called from the fetch tracker's callback. The creation time is stamped before the add, since
     * the add trims the cache right away.
     */
    public static void onAdLoaded(int pos, CachedAd item) {
        AdStats.logAdLoaded(null, item);
        AdStats.logAdEvent(item);
        item.setCreatedTime(System.currentTimeMillis());
        cache.add(item);
        AdStats.logEvent(pos, item.getKey().getNetwork(), item.getKey().getFormat());
    }

    public static void onAdError(int pos, CachedAd item, String err) {
        AdStats.logAdError(item, err);
        AdStats.logAdEvent(item, err);
        AdStats.logEventWithLabel(pos, item.getKey().getNetwork(), item.getKey().getFormat(), err);
    }

    /**
     * nextIndex is one cursor shared by this recursion and by the request's listener, so each step
     * consumes the next key. The walk stops when keys run out, when the cache already has a
     * never-shown item for any unit, or when a key names network 0.
     */
    private void loadNext(final int pos, final ArrayList<AdSlotKey> units, final AtomicInteger nextIndex, final AdLoadListener callback) {
        if (units.size() <= nextIndex.get()) {
            AdStats.logMessagePair(Constants.NO_FILL, AdStats.getPositionName(pos));
            return;
        }
        // This check runs before every attempt, so a request made while a usable ad is cached
        // loads nothing.
        if (cache.containsAvailable(units)) {
            AdLog.logWarning(StringDecoder.decode(""), StringDecoder.decode("") + AdStats.getPositionName(pos) + StringDecoder.decode(""));
            return;
        }
        final AdSlotKey key = units.get(nextIndex.getAndIncrement());
        // The index has already moved past this key, but nothing is loaded and no callback will
        // come, so the walk ends here.
        if (key.getNetwork() == 0) {
            return;
        }
        if (fetcher.isPending(key)) {
            // Joining the load already in flight means its outcome resumes this walk through the
            // queued listener.
            fetcher.addCallback(key, pos, callback);
            AdLog.logWarning(StringDecoder.decode(""), StringDecoder.decode("") + AdStats.getPositionName(pos) + StringDecoder.decode(""));
            return;
        }
        AdProvider provider = AdProviderFactory.create(key);
        if (provider == null) {
            HashMap<String, String> map = new HashMap<String, String>();
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                map.put(StringDecoder.decode(""), info.versionName + StringDecoder.decode("") + AdStats.getSourceName(key.getNetwork()));
            } catch (Exception e) {
                //ignore
            }
            // An unknown network is reported as an analytics event, then the walk moves to the
            // next key; recursion depth is bounded by the number of units.
            MobclickAgent.onEvent(context, StringDecoder.decode(""), map);
            //not available just go the next
            loadNext(pos, units, nextIndex, callback);
        } else if (!provider.hasUnitId()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // A provider without a unit id is reported with its position and key, then skipped.
            map.put(StringDecoder.decode(""), pos + StringDecoder.decode("") + key.toString());
            MobclickAgent.onEvent(context, StringDecoder.decode(""), map);
            //ad unit id missing, go to next
            loadNext(pos, units, nextIndex, callback);
        } else {
            // The position must be set before loading so the tracker can stamp it on the item. The
            // listener is queued before load so that even a synchronous result reaches it.
            provider.setPosition(pos);
            fetcher.addCallback(key, pos, callback);
            fetcher.load(provider);
        }
    }

    /**
     * The item leaves the cache once closed, so getBestAd no longer returns it.
     */
    public static void onAdClosed(CachedAd item) {
        AdStats.logAdClick(item);
        AdStats.logAdAction(item);
        AdStats.logPositionEvent(item.getPosition(), item.getKey().getNetwork(), item.getKey().getFormat());
        cache.remove(item);
        CloseListener listener = closeListeners.get(item.getPosition());
        if (listener != null) {
            listener.onClose();
        }
    }

    public static void onAdFinished(CachedAd item) {
        AdStats.logAdDisplayed(item);
        AdStats.logAdEventFlag(item);
        // The previous last-shown time is logged before it is overwritten, so a first showing logs
        // 0.
        AdStats.logEventWithValue(item.getPosition(), item.getKey().getNetwork(), item.getKey().getFormat(), item.getLastShownTime());
        // A nonzero last-shown time makes the item ineligible as a pickFillFirst fallback and lets
        // trim remove it.
        item.setLastShownTime(System.currentTimeMillis());
        ClickListener listener = clickListeners.get(item.getPosition());
        if (listener != null) {
            listener.onClick(item);
        }
        int providerId = item.getKey().getNetwork();
        // Networks 2, 8 and 12 leave the cache after one showing and bump counter 2; networks 3
        // and 9 stay cached and bump counter 3.
        if (providerId == 2 || providerId == 8 || providerId == 12) {
            cache.remove(item);
            AppPrefs.incrementCounter(2);
        } else if (providerId == 3 || providerId == 9){
            AppPrefs.incrementCounter(3);
        }
        // Format 4 items are removed after a showing whatever their network.
        if (item.getKey().getFormat() == 4) {
            cache.remove(item);
        }
        if (globalClickListener != null) {
            globalClickListener.onClick(item);
        }
    }

    public static void onAdDismissed(CachedAd item) {
        AdStats.logPositionLog(item.getPosition(), item.getKey().getNetwork(), item.getKey().getFormat());
        ImpressionListener listener = impressionListeners.get(item.getPosition());
        if (listener != null) {
            listener.onImpression(item);
        }
        if (globalImpressionListener != null) {
            globalImpressionListener.onImpression(item);
        }
    }


    /**
     * Does nothing without network access. The cache is trimmed on the caller's thread and the
     * unit list is loaded on a new thread. The walk is then posted to the main looper, so
     * loadNext, the tracker and cache changes from loads run there.
     */
    public void requestAds(final int pos) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return;
        }
        cache.trim();
        Thread requester = new Thread(new Runnable() {
            @Override
            public void run() {
                AdLog.logInfo(StringDecoder.decode(""), StringDecoder.decode("") + AdStats.getPositionName(pos));
                final ArrayList<AdSlotKey> units = AdLoader.loadAdUnits(pos);
                if (units != null && units.size() > 0) {

                    // One cursor per request, so retries continue from the key after the one that
                    // failed.
                    final AtomicInteger nextIndex = new AtomicInteger(0);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNext(pos, units, nextIndex, new AdLoadListener() {
                                @Override
                                public void onNoAd(AdProvider provider) {
                                    // The listener passes itself on each retry, so one listener
                                    // instance is queued for the whole walk.
                                    loadNext(pos, units, nextIndex, this);
                                }

                                @Override
                                public void onLoaded(AdProvider provider, CachedAd item) {
                                    LoadedListener loadedListener = loadedListeners.get(pos);
                                    if (loadedListener != null) {
                                        loadedListener.onLoaded(item);
                                    }
                                }

                                @Override
                                public void onError(AdProvider provider, CachedAd item, String err) {
                                    loadNext(pos, units, nextIndex, this);
                                }
                            });
                        }
                    });
                }
            }
        });
        requester.start();
    }

    public void setCloseListener(int pos, CloseListener callback) {
        closeListeners.put(pos, callback);
    }

    public void setImpressionListener(int pos, ImpressionListener callback) {
        impressionListeners.put(pos, callback);
    }

    public void setLoadedListener(int pos, LoadedListener listener) {
        loadedListeners.put(pos, listener);
    }

    /**
     * Gathers cached items for all of the position's keys and takes the first in TIME_ORDER. If
     * nothing is cached it falls back to pickFillFirst. If the first item was already shown, a
     * never-shown fallback wins when one exists. Returns null with no keys or no match, and does
     * not mark the result as shown.
     */
    public CachedAd getBestAd(int pos) {
        ArrayList<AdSlotKey> keys = AdLoader.loadAdUnits(pos);
        CachedAd result = null;
        if (keys == null) {
            result = null;
        } else {
            ArrayList<CachedAd> items = new ArrayList<CachedAd>();
            for (AdSlotKey key : keys) {
                ArrayList<CachedAd> cur = cache.getItemsFor(key);
                if (cur != null) {
                    items.addAll(cur);
                }
            }
            if (items.size() == 0) {
                result = pickFillFirst(keys);
            } else {
                Collections.sort(items, CachedAd.TIME_ORDER);
                result = items.get(0);
                //already shown, prefer a never-shown fallback if there is one
                if (result.getLastShownTime() != 0) {
                    CachedAd better = pickFillFirst(keys);
                    if (better != null) {
                        result = better;
                    }
                }
            }
        }
        return result;
    }

    public void removeLoadedListener(int position) {
        loadedListeners.remove(position);
    }

    public void removeImpressionListener(int position) {
        impressionListeners.remove(position);
    }

    public void removeClickListener(int position) {
        clickListeners.remove(position);
    }

    public void removeCloseListener(int position) {
        closeListeners.remove(position);
    }

    public interface LoadedListener {
        public void onLoaded(CachedAd item);
    }

    public interface CloseListener {
        public void onClose();
    }

    public interface ImpressionListener {
        public void onImpression(CachedAd item);
    }

    public interface ClickListener {
        public void onClick(CachedAd item);
    }
}
