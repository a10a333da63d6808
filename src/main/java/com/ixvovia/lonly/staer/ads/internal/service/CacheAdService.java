/*
 * Static facade over one AdManager, created lazily from AdConfig.context on first use, so that
 * context must be set before any call. Every method keys on the slot number pos: it fetches the
 * slot's best cached ad, checks it against the interstitial format, renders it and requests a new
 * load so the slot gets its next ad. Banner refresh timing is kept per slot in a SparseArray of
 * RefreshThrottle objects created on demand. releaseAd drops the slot's listeners but leaves its
 * cached ads.
 */
package com.ixvovia.lonly.staer.ads.internal.service;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import app.core.AdConfig;
import app.core.CachedAd;
import app.core.AdManager;
import app.core.RefreshThrottle;

/**
 * What the screens ask of the ads: load a slot's ad ahead, show a slot's interstitial, put a
 * slot's banner or native ad into a container, and let go of a slot when the screen closes. One
 * {@link AdManager} serves every slot; a slot's units come from {@link app.core.AdLoader}.
 */
public class CacheAdService {
    /** The format AdManager treats as an interstitial: shown full screen, never in a container. */
    private static final int FORMAT_INTERSTITIAL = 4;

    private static AdManager adManager;
    private static final SparseArray<RefreshThrottle> refreshThrottles = new SparseArray<RefreshThrottle>();

    /**
     * Synchronized so that two threads calling this for the first time at once cannot create two
     * managers.
     */
    private static synchronized AdManager manager() {
        if (adManager == null) {
            adManager = new AdManager(AdConfig.context);
        }
        return adManager;
    }

    /** Starts loading the slot's next ad unless one is waiting unshown already. */
    public static void prefetchAd(int pos) {
        manager().requestAds(pos);
    }

    /** Loads the slot's ad again, e.g. after its interstitial was shown. */
    public static void loadAd(int pos) {
        prefetchAd(pos);
    }

    /**
     * Shows the slot's loaded interstitial; the listener hears when it is closed. False, and a
     * load started, where none is ready.
     */
    public static boolean showAd(int pos, Context context, AdManager.ImpressionListener listener) {
        AdManager manager = manager();
        CachedAd item = manager.getBestAd(pos);
        // A banner or native ad cannot be shown full screen, so a non-interstitial best ad is
        // treated like no ad: it stays cached and a load is started.
        if (item == null || item.getKey().getFormat() != FORMAT_INTERSTITIAL) {
            manager.requestAds(pos);
            return false;
        }
        // The listener is set before rendering, so it is already in place when the interstitial
        // opens.
        manager.setImpressionListener(pos, listener);
        item.renderData(pos, context);
        return true;
    }

    /**
     * Shows the slot's banner in the container, refreshed at most once per the slot's refresh
     * interval ({@link RefreshThrottle}): until then the ad on show stays. True when the container
     * holds an ad.
     */
    public static boolean showBannerAd(int pos, ViewGroup container) {
        if (container == null) {
            return false;
        }
        // The throttle is asked first on every call, before the container's contents are looked
        // at.
        boolean due = refreshThrottle(container.getContext(), pos).shouldRefresh();
        // Only an ad already on show is kept; an empty container is filled even when no refresh is
        // due.
        if (!due && container.getChildCount() > 0) {
            return true;
        }
        // A failed render still returns true when the container keeps an earlier ad. For example,
        // a due refresh with nothing loaded leaves the old banner in place and returns true.
        return showAdInContainer(pos, container) || container.getChildCount() > 0;
    }

    /**
     * Puts the slot's loaded ad into the container now, or, where none is loaded yet, as soon as
     * one loads while the container is still empty. True when it was put there now.
     */
    public static boolean showAdInContainer(final int pos, final ViewGroup container) {
        if (container == null) {
            return false;
        }
        if (render(pos, container)) {
            return true;
        }
        // The callback captures this container and renders only while the container is still
        // empty, so an ad arriving after something else filled it stays cached. releaseAd removes
        // the callback.
        manager().setLoadedListener(pos, new AdManager.LoadedListener() {
            @Override
            public void onLoaded(CachedAd item) {
                if (container.getChildCount() == 0) {
                    render(pos, container);
                }
            }
        });
        return false;
    }

    /** The screen is done with the slot: its listeners go; the loaded ads stay for later. */
    public static void releaseAd(int pos) {
        AdManager manager = manager();
        manager.removeLoadedListener(pos);
        manager.removeImpressionListener(pos);
        manager.removeCloseListener(pos);
        manager.removeClickListener(pos);
    }

    private static boolean render(int pos, ViewGroup container) {
        AdManager manager = manager();
        CachedAd item = manager.getBestAd(pos);
        // Interstitials never go into a container; as with no ad, a load is requested and false is
        // returned.
        if (item == null || item.getKey().getFormat() == FORMAT_INTERSTITIAL) {
            manager.requestAds(pos);
            return false;
        }
        item.render(pos, container);
        item.setLastShownTime(System.currentTimeMillis());
        // load the next one for the slot's next showing
        manager.requestAds(pos);
        return true;
    }

    private static synchronized RefreshThrottle refreshThrottle(Context context, int pos) {
        // Created once per slot and reused; it is built with the application context, so the
        // static array holds no activity.
        RefreshThrottle throttle = refreshThrottles.get(pos);
        if (throttle == null) {
            throttle = new RefreshThrottle(context.getApplicationContext(), pos);
            refreshThrottles.put(pos, throttle);
        }
        return throttle;
    }
}
