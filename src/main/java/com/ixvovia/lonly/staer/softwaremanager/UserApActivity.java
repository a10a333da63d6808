/*
 * Lists installed apps in two tabs, user and system. Each onStart shows a spinner and scans
 * packages on a worker thread, filling userApps and systemApps and asking the platform for each
 * app's sizes through a method found by reflection, whose callbacks arrive later. When the scan
 * ends, the handler runs messages 1, 2 and 3 in turn: it dismisses the spinner, may show ad slot
 * 12, then after 200 ms refreshes the list so late sizes appear. The tabs swap the contents of
 * appList, which the adapter shares, between the two source lists.
 */
package com.ixvovia.lonly.staer.softwaremanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.CachedAd;
import app.core.AdManager;
import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.main.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserApActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private List<AppInfo> appList;
    private AppListAdapter adapter;
    private TextView userAppTab;
    private TextView systemAppTab;
    private List<AppInfo> userApps;
    private List<AppInfo> systemApps;
    /**
     * PackageManager method looked up by a decoded name with parameters String and
     * IPackageStatsObserver; it stays null if the lookup fails.
     */
    private Method statsMethod;
    /**
     * Intent extra read in onCreate that decides ad display and where back goes; it is null when
     * the extra is absent.
     */
    private String source;
    private ProgressDialog loadingDialog;
    private String className = UserApActivity.class.getSimpleName();
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing loadingDialog is what lets the next startLoading run; message 2
                    // follows even if the screen is finishing.
                    if (!isFinishing() && listView != null && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    handler.sendEmptyMessage(2);
                    break;

                case 2:
                    // With a null source, shouldShowAd is true, so this branch skips the ad; the
                    // ad shows here only when source matches the decoded value.
                    if (!shouldShowAd()) {
                        CacheAdService.showAd(12, UserApActivity.this, new AdManager.ImpressionListener() {

                            @Override
                            public void onImpression(CachedAd ad) {
                                CacheAdService.releaseAd(12);
                            }
                        });
                    }
                    // Size callbacks that arrive within these 200 ms show in the refreshed rows.
                    handler.sendEmptyMessageDelayed(3, 200);
                    break;

                case 3:
                    adapter.notifyDataSetChanged();
                    // Removing everything ends the chain and drops any stray messages, so no step
                    // runs twice.
                    handler.removeCallbacksAndMessages(null);
                    break;
            }
            return false;
        }
    });

    private synchronized void startLoading(String tag, boolean lazy, int source) {
        // a load still running keeps its dialog until it ends (message 1)
        if (loadingDialog != null) {
            return;
        }
        // Selecting the user tab first copies whatever userApps holds now: nothing on the first
        // start, the previous scan on later ones.
        onClick(userAppTab);
        showLoadingDialog(true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadInstalledApps();
                } catch (Exception e) {
                } finally {
                    // Posted in finally, so the spinner is dismissed even if the scan throws.
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void showLoadingDialog(boolean cancelable) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(getResources().getString(R.string.progress_loading));
        // The user can't cancel the dialog; only message 1 or onDestroy dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();
    }

    private boolean shouldShowAd() {
        // equalsIgnoreCase returns false for null, so a missing source counts as showing the ad.
        return !StringDecoder.decode("").equalsIgnoreCase(source);
    }

    @Override
    public void onBackPressed() {
        // Only the three decoded source values send the user to MainActivity; any other value,
        // null included, gives a normal back.
        if (!StringDecoder.decode("").equals(source) && !StringDecoder.decode("").equals(source)
                && !StringDecoder.decode("").equals(source)) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(UserApActivity.this, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and drops the screens above it;
            // the ad then uses the application context because this screen finishes right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
            startActivity(intent);
            if (shouldShowAd()) {
                CacheAdService.showAd(12, getApplicationContext(), new AdManager.ImpressionListener() {

                    @Override
                    public void onImpression(CachedAd ad) {
                        CacheAdService.releaseAd(12);
                    }
                });
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_title:
                onBackPressed();
                break;
            case R.id.user_app:
                findViewById(R.id.view1).setVisibility(View.VISIBLE);
                findViewById(R.id.view2).setVisibility(View.INVISIBLE);
                // appList is the adapter's own list, so clearing it, refilling it and notifying
                // redraws the tab; the two underline views mark the active tab.
                appList.clear();
                appList.addAll(userApps);
                adapter.notifyDataSetChanged();
                break;
            case R.id.system_app:
                findViewById(R.id.view1).setVisibility(View.INVISIBLE);
                findViewById(R.id.view2).setVisibility(View.VISIBLE);
                appList.clear();
                appList.addAll(systemApps);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        if (getIntent() != null) {
            // May be null; see shouldShowAd.
            source = getIntent().getStringExtra(StringDecoder.decode(""));
        }
        appList = new ArrayList<AppInfo>();
        userApps = new ArrayList<AppInfo>();
        systemApps = new ArrayList<AppInfo>();
        listView = (ListView) findViewById(R.id.user_listview);
        userAppTab = (TextView) findViewById(R.id.user_app);
        systemAppTab = (TextView) findViewById(R.id.system_app);
        userAppTab.setOnClickListener(this);
        systemAppTab.setOnClickListener(this);
        adapter = new AppListAdapter(UserApActivity.this, appList);
        listView.setAdapter(adapter);
        findViewById(R.id.user_title).setOnClickListener(this);
        try {
            // Ad slot 12 is fetched early so it can be shown when loading ends or on back; the
            // screen-view event is sent in finally either way.
            CacheAdService.prefetchAd(12);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            LocationInfoBean locationInfoBean = new LocationInfoBean(this);
            HashMap<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.put(StringDecoder.decode(""), locationInfoBean.getLocation());
            MobclickAgent.onEvent(this, Constants.keyUcP, tmpMap);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Pending handler messages are dropped so no step touches views after destroy; the ad
            // slot is released in finally.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CacheAdService.releaseAd(12);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(className);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(className);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back reloads the list; the guard in startLoading stops a
        // second scan while the dialog from the first is still set.
        startLoading("", true, 1);
    }

    private void loadInstalledApps() {
        final PackageManager pm = getPackageManager();
        // Runs on the worker thread started by startLoading; userApps and systemApps are cleared
        // and rebuilt here.
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        try {
            statsMethod = getPackageManager().getClass().getMethod(StringDecoder.decode(""), String.class,
                    IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        userApps.clear();
        systemApps.clear();
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            final AppInfo app = new AppInfo();
            app.setIcon(p.applicationInfo.loadIcon(pm));
            int flags = p.applicationInfo.flags;
            app.setUid(p.applicationInfo.uid);
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                app.setUserApp(false);
            } else {
                app.setUserApp(true);
            }
            // An app flagged as installed on external storage is marked not internal; every other
            // app counts as internal.
            if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                app.setOnInternalStorage(false);
            } else {
                app.setOnInternalStorage(true);
            }
            app.setName(p.applicationInfo.loadLabel(pm).toString());
            final String pkg = p.packageName;
            app.setPackageName(pkg);
            app.setVersionName(p.versionName);
            try {
                // If the method lookup failed, statsMethod is null and invoke throws, which the
                // empty catch swallows, leaving the size at 0.
                statsMethod.invoke(getPackageManager(), pkg, new IPackageStatsObserver.Stub() {

                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                        synchronized (app) {
                            // Sum of cache, code and data bytes, for example 1,000 + 5,000 + 2,000
                            // gives 8,000; it is set under the app's lock because the callback
                            // comes on another thread.
                            app.setSize(pStats.cacheSize + pStats.codeSize + pStats.dataSize);
                        }
                    }
                });
            } catch (Exception e) {
            }
            // The FLAG_SYSTEM bit picks the tab: when it is set, the app goes to systemApps,
            // otherwise to userApps.
            if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                app.setUserApp(false);
                systemApps.add(app);
            } else {
                app.setUserApp(true);
                userApps.add(app);
            }
        }
        // the list's adapter reads appList on the main thread
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    appList.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Refilled in finally, so the user tab shows the new scan even if clear
                    // throws.
                    appList.addAll(userApps);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
