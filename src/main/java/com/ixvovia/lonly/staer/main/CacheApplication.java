/*
 * Sets up the application process: it publishes static references to itself and its context, then
 * runs launch work only in the main process. That work reports the device and syncs ads, using a
 * short delay when no location is stored yet. It then initialises analytics and ad SDKs, records a
 * first-seen timestamp once, starts two background services, and installs global ad click and
 * impression listeners. The Google Analytics tracker is created lazily, and only when
 * AppUtils.isEnabled() is true.
 */
package com.ixvovia.lonly.staer.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import app.core.CachedAd;
import app.core.AdManager;
import app.core.AdSdkInitializer;
import app.core.AdSyncManager;
import app.core.AppPrefs;
import app.core.BaseApplication;
import app.core.BusEvent;
import app.core.ContextInstaller;
import app.core.DeviceReporter;
import app.core.StatsLogger;
import app.core.StringDecoder;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.common.AppConstants;
import com.ixvovia.lonly.staer.common.CacheSupportService;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.common.util.DeviceInfo;
import com.ixvovia.lonly.staer.common.util.FormatUtil;
import com.ixvovia.lonly.staer.common.util.LocationHolder;
import com.ixvovia.lonly.staer.desktp.CacheNotifiBgService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CacheApplication extends BaseApplication {

    /**
     * Reset to null at the end of the launch block in onCreate.
     */
    public static ArrayList<RunningProcessBean> runningProcesses;
    public final static String RESIDUAL_ENTRIES_KEY = StringDecoder.decode("");
    public static Context globalContext;
    public static int temperature;
    public static int actionCount;
    private Tracker tracker;
    public static boolean initializing;
    public static String thermalFilePath;
    private Map<String, List<DeviceInfo>> cacheRulesByPackage;
    private long lastUpdateTime;
    private long lastCheckTime = 0;
    private long delayMillis = 3000;
    private long lastSyncTime = 0;
    private HashSet listedFiles;
    private Set externalCachePaths;
    private boolean sdkReady;
    private boolean adEnabled;

    public static CacheApplication instance;
    public static Context appContext;

    public static void postEvent() {
        EventBus.getDefault().post(new BusEvent());
    }

    /**
     * With no stored location, the device report is started and the ad sync is posted 500 ms
     * later. Otherwise the sync runs at once. The Handler is bound to the calling thread's looper,
     * which is the main thread when called from onCreate.
     */
    private static void initOnLaunch(final Context context) {
        if (FormatUtil.isEmpty(new LocationInfoBean(context).getRawLocation())) {
            DeviceReporter.getInstance(context).reportAsync();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdSyncManager.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).sync();
                }
            }, 500);
        } else {
            AdSyncManager.getInstance(context, context.getApplicationContext().getClass().getSimpleName()).sync();
        }
        try {
            AppPrefs.setFirstRun(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Being in finally, the installed-app cache is filled even if marking the first run
            // fails.
            AppUtils.cacheInstalledApps(context);
        }
    }

    public static CacheApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when the installer receives
        // this application.
        ContextInstaller.install(this);
    }

    public static Context getAppContext() {
        return appContext;
    }


    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }


    public void setProcessList(List list) {

    }
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
    public long getFirstInstallTime() {
        long firstInstalledTime = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            firstInstalledTime = packageInfo.firstInstallTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays 0 if the package lookup fails.
        return firstInstalledTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }


    /**
     * Returns Application's preferences.
     */
    public SharedPreferences getPrefs() {
        // The file name is the package name plus a decoded suffix. It depends on appContext, so it
        // works only after onCreate has set it.
        final String prefsFileName = getAppContext().getPackageName() + StringDecoder.decode("");
        return getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public Map<String, List<DeviceInfo>> getCacheRulesByPackage() {
        return cacheRulesByPackage;
    }

    public HashSet getListedFiles() {
        // Created lazily, so callers never receive null.
        if (listedFiles == null){
            listedFiles = new HashSet();
        }
        return listedFiles;
    }

    public Set getExternalCachePaths() {
        return externalCachePaths;
    }

    public void setSdkReady(boolean sdkReady) {
        this.sdkReady = sdkReady;
    }


    private synchronized void startServices() {
        startService(new Intent(appContext, CacheSupportService.class));
        startService(new Intent(appContext, CacheNotifiBgService.class));
    }


    public synchronized void trackScreen(String screenName) {
        Tracker screenTracker = getTracker();
        if (screenTracker != null) {
            screenTracker.setScreenName(screenName);
            screenTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Synchronized so that concurrent callers create at most one tracker. When
     * AppUtils.isEnabled() is false and no tracker exists yet, it returns null.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null && AppUtils.isEnabled()) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.getApplicationContext());
            // Hits are batched and dispatched every 1800 seconds.
            analytics.setLocalDispatchPeriod(30 * 60);//1800秒=0.5一小时

            tracker = analytics.newTracker(AppConstants.gaTrackingId);

            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);

        }
        return tracker;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, since initOnLaunch and the static getters read these fields.
        instance = this;
        appContext = getApplicationContext();
        globalContext = getApplicationContext();
        try {
            // Secondary processes have a different process name, so only the main process does the
            // launch work.
            if (AppUtils.getProcessName(appContext).equalsIgnoreCase(AppUtils.getPackageName())) {
                initOnLaunch(appContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the launch work threw.
            initializing = false;
            runningProcesses = null;
        }
        initUmeng();
        // Initializing LocationHolder
        LocationHolder.init(this);
        // Initializing Google Analytics Tracker
        getTracker();

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        AdSdkInitializer.init(this);

        // Written only while the stored value is 0, so it keeps the time of the first launch.
        if (AppPrefs.getPrimaryTimestamp(appContext) == 0L) {
            final long timeMillis = System.currentTimeMillis();
            AppPrefs.setPrimaryTimestamp(appContext, timeMillis);
        }


        startServices();

        // A click on any cached ad triggers a prefetch of a new ad for the same position.
        AdManager.globalClickListener = new AdManager.ClickListener() {
            @Override
            public void onClick(CachedAd adItem) {
                CacheAdService.prefetchAd(adItem.getPosition());
            }
        };
        AdManager.globalImpressionListener = new AdManager.ImpressionListener() {
            @Override
            public void onImpression(CachedAd adItem) {
                int[] foreignPositions = {40,27,24,26,25};
                // The isinstart flag defaults to 1, so the guide is shown unless that value has
                // been set to something else.
                int isStart = new StatsLogger("adsparser").getInt("isinstart", 1);
                if (isStart == 1){
                    for (int i : foreignPositions) {
                        if (adItem.getPosition() == i){
                            Intent intent = new Intent(appContext, GuideActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }

            }
        };


    }


    private void initUmeng() {
        try {
            MobclickAgent.setScenarioType(appContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.c(false);
            MobclickAgent.a(true);
            MobclickAgent.b(false);

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

    }



}
