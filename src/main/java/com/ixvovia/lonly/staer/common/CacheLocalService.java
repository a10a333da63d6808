/*
 * A started, sticky service that registers on the default EventBus in onCreate and unregisters in
 * onDestroy, so its handlers live exactly as long as the service. onCreate also registers the
 * whitelist, creates the singletons the service uses and starts a thread that fills the
 * package-to-label map and then sets loaded. The running-app scan runs on an EventBus background
 * thread, and appScanRunning and appScanEnd keep overlapping or back-to-back requests from
 * repeating it. Kill and clipboard requests are handled on the main thread.
 */
package com.ixvovia.lonly.staer.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.core.AppInitializer;
import app.core.BatteryTracker;
import app.core.IntWrapper;
import app.core.JunkCleaner;
import app.core.PageStateEvent;
import app.core.ScanResult;
import app.core.ScanResultEvent;
import app.core.WhitelistManager;
import cache.core.ProcessKillEvent;

import com.ixvovia.lonly.staer.common.util.AssetDataLoader;
import com.ixvovia.lonly.staer.common.util.SystemInfo;
import com.ixvovia.lonly.staer.junk.model.AsyncLoadEvent;
import com.ixvovia.lonly.staer.junk.model.ClipboardMissingEvent;
import com.ixvovia.lonly.staer.junk.model.JunkScanStartedEvent;
import com.ixvovia.lonly.staer.junk.model.CleanerPingEvent;
import com.ixvovia.lonly.staer.junk.model.CleanerCheckEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's local worker, started by the splash, junk and boost screens. It creates the junk cleaner
 * (app.core.JunkCleaner, which runs JunkScanner), the rule data loader (AppInitializer) and the
 * battery tracker, and answers the scan events: CleanerCheckEvent (the junk cleaner is up),
 * JunkScanStartedEvent (the running apps, one ScanResultEvent each, then AsyncLoadEvent),
 * ClipboardMissingEvent (the clipboard stage, then the end of the running-app scan) and ScanResult
 * (stop a checked app, or clear the clipboard).
 */
public class CacheLocalService extends Service {
    /**
     * Static so other code can reach the tracker through the class; it is set in onCreate, so it
     * stays null until the service has been created.
     */
    public static BatteryTracker batteryTracker;

    private AppInitializer initializer;
    /**
     * Volatile because the loader thread writes it while callers on other threads read it.
     */
    private volatile boolean loaded;
    private Map labelCache = new HashMap();
    /**
     * True while a scan runs; compareAndSet lets only one background delivery start a scan at a
     * time.
     */
    private final AtomicBoolean appScanRunning = new AtomicBoolean();
    /**
     * Wall clock time at which the last scan ended; it is 0 before the first scan, so the first
     * request always scans.
     */
    private volatile long appScanEnd;

    @Override
    public void onCreate() {
        super.onCreate();
        // The check avoids the exception EventBus throws when a subscriber that is already
        // registered registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        WhitelistManager.getInstance(getApplicationContext()).register();
        initializer = AppInitializer.getInstance(this);
        batteryTracker = BatteryTracker.getInstance(this);
        // Called only to create the cleaner singleton with this service.
        JunkCleaner.getInstance(this);
        // Reading every installed app's label is slow, so it runs off the main thread. Until it
        // finishes, getLabelCache returns the empty map set at construction and isLoaded returns
        // false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                labelCache = new SystemInfo(CacheLocalService.this).getInstalledAppLabels();
                // Set after the map is assigned, so a caller that reads loaded as true also sees
                // the new map.
                loaded = true;
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // registers everything again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no handler runs while the whitelist and the tracker are being
        // released.
        EventBus.getDefault().unregister(this);
        WhitelistManager.getInstance(getApplicationContext()).unregister();
        BatteryTracker.release(this);
        super.onDestroy();
    }

    /** The rule data has been read. */
    public boolean isReady() {
        return initializer.isReady();
    }

    /** The installed apps' names have been read. */
    public boolean isLoaded() {
        return loaded;
    }

    public AssetDataLoader getConfig() {
        return initializer.getHelper();
    }

    /** The folders never cleaned: the rule data's keep_dirs on each storage root. */
    public Set<String> getKeepPaths() {
        Set<String> paths = new HashSet<String>();
        // Every keep path is joined to every storage root, so two roots and three keep paths give
        // six entries; duplicate joins collapse in the set.
        for (String root : new SystemInfo(this).getStorageRoots()) {
            for (String path : getConfig().getKeepPaths()) {
                paths.add(root + path);
            }
        }
        return paths;
    }

    /** Installed package → its name (lower case). */
    public Map getLabelCache() {
        return labelCache;
    }

    @Subscribe
    public void onEvent(CleanerCheckEvent event) {
        EventBus.getDefault().post(new CleanerPingEvent());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(JunkScanStartedEvent event) {
        // Drops a request while another scan is still running; that scan's AsyncLoadEvent then
        // answers both.
        if (!appScanRunning.compareAndSet(false, true)) {
            return;
        }
        // For example, a request 400 ms after the last scan ended is dropped, while one 1500 ms
        // after it runs.
        if (System.currentTimeMillis() - appScanEnd < 1000) {
            // a screen asks again until its AsyncLoadEvent reaches it: the scan it has just had is not repeated
            appScanRunning.set(false);
            return;
        }
        try {
            // The whitelist is read fresh for each scan, so changes made since the previous scan
            // apply.
            List<String> whitelist = WhitelistManager.getInstance(this).getAllowedPackages();
            for (com.ixvovia.lonly.staer.boost.bean.ScanResult app : new SystemInfo(this).getRunningApps(whitelist)) {
                EventBus.getDefault().post(new ScanResultEvent(app));
            }
        } finally {
            // The end time and the flag are reset in finally, so an exception thrown by the scan
            // cannot block later requests.
            appScanEnd = System.currentTimeMillis();
            appScanRunning.set(false);
            // the screens wait for the end of the scan, also when the running apps could not be read
            EventBus.getDefault().post(new AsyncLoadEvent());
        }
    }

    @Subscribe
    public void onEvent(ClipboardMissingEvent event) {
        // Default thread mode, so this handler runs on the poster's thread and posts both
        // follow-up events from there.
        EventBus.getDefault().post(new IntWrapper(1));
        EventBus.getDefault().post(new PageStateEvent(2));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanResult event) {
        // The subclass is tested first, because a ProcessKillEvent is also a ScanResult and would
        // otherwise fall into the clipboard or package branch below.
        if (event instanceof ProcessKillEvent) {
            // the boost screen's: kind 0 stops the app of the uid it carries, kind 1 lists the apps stopped
            if (event.getKind() == 0) {
                new SystemInfo(this).killApp(event.getCount());
            }
            return;
        }
        // An empty label marks a clipboard request; any other label is a package whose background
        // processes are killed.
        if (TextUtils.isEmpty(event.getLabel())) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // clearPrimaryClip exists from API 28; older versions overwrite the clip with an empty
            // plain-text clip instead.
            if (Build.VERSION.SDK_INT >= 28) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } else {
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(event.getLabel());
        }
    }
}
