/*
 * Acts as the launch screen that decides where the user goes next. onCreate reads the launch
 * action and target from the intent through onNewIntent, starts two background services and
 * prefetches two ad slots, then posts the first message to the handler. The handler checks the
 * keyguard every 200 ms for up to a minute. Once the keyguard is unlocked, scheduleNavigation
 * waits one more second and may show a full-screen ad from slot 10 before calling navigateNext.
 * navigateNext starts the chosen activity and finishes this one. onDestroy clears the handler
 * queue so no pending step runs after the screen is gone.
 */
package com.ixvovia.lonly.staer.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.core.CachedAd;
import app.core.AdManager;
import app.core.AppPrefs;
import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.boost.CaPhoBoostActi;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.CacheSupportService;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.lock.unlock.CacheUnLockFinActi;
import com.ixvovia.lonly.staer.lock.view.KeyguardUtils;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import java.util.HashMap;

public class GuideActivity extends BaseActivity {

    /**
     * Filled by onNewIntent. navigateNext routes on this pair, and a null launchAction makes
     * scheduleNavigation try the ad first.
     */
    private String launchAction;
    private String launchTarget;
    /**
     * Created on the first reportEvent call and reused for every later event.
     */
    private LocationInfoBean locationInfo;
    private String pageName = GuideActivity.class.getSimpleName();

    private ViewGroup adContainer;
    /**
     * Stays true until the first onPause writes its preference, so that write happens once per
     * instance.
     */
    private boolean firstLaunch = true;
    /**
     * Set by initServices just before polling starts. While it is still zero, handleMessage treats
     * the wait window as open.
     */
    private long startTime;

    /**
     * The first message (what 200) and every repost (what 1) are handled the same way, because the
     * what code is never read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Wait for the keyguard to go away, but give up after a minute
            long delta = System.currentTimeMillis() - startTime;
            // Worked example: with polling started at T, a message at T+60,000 ms still checks the
            // keyguard. At T+60,001 ms it navigates directly and skips the ad.
            if (startTime == 0 || delta <= 60000) {
                if (KeyguardUtils.isKeyguardLocked(getApplicationContext())) {
                    // Still locked, so check again in 200 ms.
                    handler.sendEmptyMessageDelayed(1, 200);
                } else {
                    // Clearing the queue drops any stray poll, so only one delayed navigation is
                    // posted.
                    handler.removeCallbacksAndMessages(null);
                    scheduleNavigation(true, 1000);
                }
            } else {
                handler.removeCallbacksAndMessages(null);
                navigateNext();
            }
        }
    };

    private void scheduleNavigation(boolean fullAd, int time) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skipped if the activity is already finishing, for example after the saved-state
                // path in onCreate has already navigated.
                if (!isFinishing()) {
                    // An intent that carries a launch action skips the full-screen ad and routes
                    // at once.
                    if (launchAction != null) {
                        navigateNext();
                    } else {

                        // A false return means no ad was shown, so navigate now. On true,
                        // navigation waits for the impression callback instead.
                        if (!CacheAdService.showAd(10,
                                getApplicationContext(), new AdManager.ImpressionListener() {

                                    @Override
                                    public void onImpression(CachedAd ad) {
                                        navigateNext();
                                    }

                                })) {
                            navigateNext();
                        }
                    }

                }

            }

        }, time);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 32 feeds the banner shown in onResume. The finally block makes sure
        // requestWindowFeature still runs if the prefetch throws, and it has to run before
        // setContentView.
        try {
            CacheAdService.prefetchAd(32);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.activity_launcher);
        adContainer = (ViewGroup) findViewById(R.id.adbanner_container);

        reportEvent(Constants.EVENT_GUIDE_SHOW);
        // On recreation, a matching marker written by onSaveInstanceState sends the user on at
        // once instead of repeating the wait.
        if (savedInstanceState != null) {
            String classz = savedInstanceState.getString(StringDecoder.decode(""));
            if (!TextUtils.isEmpty(classz) && classz.equals(StringDecoder.decode(""))) {
                navigateNext();
            }
        }
        // The system only calls onNewIntent for later intents, so the launching intent is passed
        // through it here to fill launchAction and launchTarget.
        onNewIntent(getIntent());
        // The version label is set in finally, so it is filled even if hiding the policy row
        // throws.
        try {
            findViewById(R.id.ll_private_policy_confirm).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ((TextView) findViewById(R.id.app_version)).setText(AppUtils.getVersionName());
        }

        // Only the int argument is used, as the what code of the first handler message.
        initServices(StringDecoder.decode(""), 200, "");

    }

    /**
     * launchAction is compared with three decoded action constants in turn and then with the
     * literal empty string. Inside each branch, launchTarget is compared with activity simple
     * names. Every path starts exactly one activity and then finishes this one. An unmatched
     * target falls back to a plain MainActivity start.
     */
    private void navigateNext() {

        if (StringDecoder.decode("").equals(launchAction)) {
            if (MainActivity.class.getSimpleName().equals(launchTarget)) {
                reportEvent(Constants.EVENT_FIRST_ENTRY_MAIN);
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the existing task, so MainActivity
                // becomes its root and Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (CaPhoBoostActi.class.getSimpleName().equals(launchTarget)) {

                reportEvent(Constants.EVENT_FIRST_ENTRY_BOOST);
                Intent intent = new Intent(this, CaPhoBoostActi.class);
                // SINGLE_TOP reuses an instance that is already on top of the task instead of
                // stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (CaJunkCActivity.class.getSimpleName().equals(launchTarget)) {
                reportEvent(Constants.EVENT_FIRST_ENTRY_JUNK);
                Intent intent = new Intent(this, CaJunkCActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (UserApActivity.class.getSimpleName().equals(launchTarget)) {
                // Unlike the sibling branches, no analytics event is reported for this target.
                Intent intent = new Intent(this, UserApActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (MainActivity.class.getSimpleName().equals(launchTarget)) {
                reportEvent(Constants.EVENT_FIRST_ENTRY_MAIN_ALT);
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (StringDecoder.decode("").equals(launchAction)) {
            if (CaPhoBoostActi.class.getSimpleName().equals(launchTarget)) {
                reportEvent(Constants.EVENT_SECOND_ENTRY_BOOST);
                Intent intent = new Intent(this, CaPhoBoostActi.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (CaJunkCActivity.class.getSimpleName().equals(launchTarget)) {
                reportEvent(Constants.EVENT_SECOND_ENTRY_JUNK);
                Intent intent = new Intent(this, CaJunkCActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (UserApActivity.class.getSimpleName().equals(launchTarget)) {
                Intent intent = new Intent(this, UserApActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (MainActivity.class.getSimpleName().equals(launchTarget)) {
                reportEvent(Constants.EVENT_SECOND_ENTRY_MAIN);
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

        } else if (StringDecoder.decode("").equals(launchAction)) {
            // Targets in this branch are started without flags, so they join the current task
            // normally.
            if (CaJunkCActivity.class.getSimpleName().equals(launchTarget)) {
                Intent intent = new Intent(this, CaJunkCActivity.class);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (CaPhoBoostActi.class.getSimpleName().equals(launchTarget)) {
                Intent intent = new Intent(this, CaPhoBoostActi.class);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                startActivity(intent);
                finish();
            } else if (CacheUnLockFinActi.class.getSimpleName().equals(launchTarget)) {
                Intent intent = new Intent(this, CacheUnLockFinActi.class);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                // Forwards an int extra from the launching intent, using 9 when the extra is
                // absent.
                intent.putExtra(StringDecoder.decode(""), getIntent().getIntExtra(
                        StringDecoder.decode(""), 9));
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (("").equals(launchAction)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            reportEvent(Constants.EVENT_OTHER_ENTRY);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Each event carries a one-entry map holding the location string from locationInfo.
     */
    private void reportEvent(String name) {

        if (locationInfo == null) {
            locationInfo = new LocationInfoBean(this);
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(StringDecoder.decode(""), locationInfo.getLocation());
        MobclickAgent.onEvent(this, name, map);
    }

    /**
     * Service start failures are printed and ignored. The slot 10 prefetch, used by
     * scheduleNavigation's full-screen ad, still runs in finally.
     */
    private void initServices(String context, int contextInt, String contextString) {
        try {
            startService(new Intent(this, CacheSupportService.class));
            startService(new Intent(this, CacheLocalService.class));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CacheAdService.prefetchAd(10);
        }

        if (AdSwitchHelper.isShortcutEnabled(this)) {
            AppUtils.ensureShortcut(this);
        }
        // startTime must be set before the first message, so the 60-second window counts from this
        // point.
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessage(contextInt);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages stops keyguard polling and any pending navigation
        // runnable. This is followed by releasing both ad slots prefetched earlier.
        handler.removeCallbacksAndMessages(null);
        try {
            CacheAdService.releaseAd(10);
            CacheAdService.releaseAd(32);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        launchAction = intent.getStringExtra(StringDecoder.decode(""));
        // When the action matches this constant, the secondary timestamp is stamped with the
        // current time on every such intent.
        if (StringDecoder.decode("").equals(launchAction)) {
            AppPrefs.setSecondaryTimestamp(getApplicationContext(), System.currentTimeMillis());
        }
        launchTarget = intent.getStringExtra(StringDecoder.decode(""));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
        // Writes false under a decoded key in Constants.PREF_FILE, once per instance.
        if (firstLaunch) {
            AppUtils.putPreference(this, Constants.PREF_FILE, StringDecoder.decode(""), false);
            firstLaunch = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the slot 32 banner (prefetched in onCreate) in adContainer on each resume.
        CacheAdService.showBannerAd(32, adContainer);

        // Analytics failures are swallowed so they cannot break onResume.
        try {
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(this);
            CacheApplication.instance.trackScreen(pageName);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this marker back when the activity is recreated.
        outState.putString(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
