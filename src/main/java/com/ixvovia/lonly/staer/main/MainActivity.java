/*
 * Runs the home screen. It shows free RAM and used storage and opens the feature screens on click.
 * While the screen is resumed, the banner in adLayout refreshes every 20 seconds. onCreate binds
 * views and prefetches ad slots 1 and 1001, then records the first-open timestamp and an analytics
 * event. onResume refreshes the figures, shows the tips dialog and, when that dialog is not
 * showing, may ask for overlay permission based on two AdTimeConfig values. onPause stops the ad
 * refresh chain and the animator. Pressing Back finishes this screen and opens QuitActivity, which
 * shows slot 1001.
 */
package com.ixvovia.lonly.staer.main;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppPrefs;
import app.core.EnabledFlag;
import app.core.OverlayPermissionHelper;
import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.AdTimeConfig;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.boost.CaPhoBoostActi;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.common.util.DeviceUtils;
import com.ixvovia.lonly.staer.common.util.MemoryInfoUtil;
import com.ixvovia.lonly.staer.common.view.RLScrollView;
import com.ixvovia.lonly.staer.common.view.TipsDialog;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.lock.CaLockStartActi;
import com.ixvovia.lonly.staer.setting.SetActivity;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private static class ConfirmDialog extends Dialog {

        protected ConfirmDialog() {
            super(null);
        }

    }

    private LinearLayout adLayout;
    private RelativeLayout garbageLayout;
    private ObjectAnimator animator;

    private TextView ramText;

    private RelativeLayout titleLayout;
    private TextView totalAnrText;
    private TextView garbageShowText;
    private TextView garbagePercentText;
    private RelativeLayout memoryBoostLayout;
    private RelativeLayout softwareManagerLayout;
    private LinearLayout optButtonLayout;
    private RelativeLayout scanLayout;
    private RLScrollView rootScroll;
    private int titleHeight;
    private ImageView lockIcon;
    private int counter = 0;
    private String className = MainActivity.class.getSimpleName();

    /**
     * Each run shows the slot 1 banner and reposts itself 20,000 ms later on adLayout's queue.
     * onResume starts the chain and onPause removes it, so refreshing only happens while the
     * screen is resumed.
     */
    private Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            CacheAdService.showBannerAd(1, adLayout);
            adLayout.postDelayed(this, 20000);
        }

    };

    private ConfirmDialog confirmDialog;
    private TipsDialog tipsDialog;
    /**
     * Chooses which feature bt_apply turns on. 0 matches no branch, so applying then only
     * dismisses the dialog.
     */
    private int selectedOption = 0;

    /**
     * Slot 1 is this screen's banner. Slot 1001 is prefetched here for QuitActivity, which shows
     * and releases it.
     */
    private void loadAds(int contextInt) {
        CacheAdService.prefetchAd(1);
        CacheAdService.prefetchAd(1001);
    }

    /**
     * Example: 1.5 GB available out of 4 GB total gives Math.round(37.5f), which is 38. So
     * totalAnrText shows the free-RAM percentage, and ramText shows available and total sizes
     * joined by a decoded separator.
     */
    private void refreshStats(int localProterties, double localDouble) {

        // 总ram
        long memoryTotal = MemoryInfoUtil.getTotalMemory();
        long memoryAvail = MemoryInfoUtil.getAvailableMemory(this);

        String memoryStatus = Formatter.formatFileSize(this, memoryAvail) + StringDecoder.decode("")
                + Formatter.formatFileSize(this, memoryTotal);

        String percent = Math.round((float) memoryAvail / (float) memoryTotal * 100) + StringDecoder.decode("");

        totalAnrText.setText(percent);
        ramText.setText(memoryStatus);

        // Storage shows the used share. Example: 64 GB total with 16 GB available gives (64-16)/64
        // = 0.75, so garbagePercentText shows 75.
        float showValue =
                ((float) (DeviceUtils.getTotalStorageBytes() - DeviceUtils.getAvailableStorageBytes()) /
                        (float) DeviceUtils.getTotalStorageBytes());
        garbagePercentText.setText(Math.round(showValue * 100) + StringDecoder.decode(""));
        garbageShowText.setText(Formatter.formatFileSize(this, (DeviceUtils
                .getTotalStorageBytes() - DeviceUtils.getAvailableStorageBytes()))
                + StringDecoder.decode("") +
                Formatter.formatFileSize(this, (DeviceUtils
                        .getTotalStorageBytes())));

    }

    /**
     * super's default Back handling finishes this activity, then QuitActivity is started on top.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, QuitActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_entry:
                openActivity(SetActivity.class);
                break;
            case R.id.open_lock:
                openActivity(CaLockStartActi.class);
                break;
            // The scan area, the garbage entry and the optimize button all open the junk cleaner.
            case R.id.scan_click_layout:
            case R.id.tv_garbage_collection:
                openActivity(CaJunkCActivity.class);
                break;
            case R.id.main_opt_btn:
                openActivity(CaJunkCActivity.class);
                break;
            case R.id.tv_memory_boost:
                openActivity(CaPhoBoostActi.class);
                break;
            case R.id.tv_software_manager:
                openActivity(UserApActivity.class);
                break;

            case R.id.bt_cancle:
                confirmDialog.cancel();
                break;
            case R.id.bt_apply:

                // Option 1 enables charge lock and requests overlay permission. Option 2 adds the
                // shortcut. Option 3 enables unlock clean. Option 4 enables the toolbar
                // notification. Option 5 enables APK clean.
                if (selectedOption == 1) {
                    AppPrefs.setChargeLockEnabled(getApplicationContext(), true);
                    OverlayPermissionHelper.getInstance().requestPermissionIfNeeded(this);
                } else if (selectedOption == 2) {
                    AppUtils.ensureShortcut(this);
                    AppPrefs.setShortcutEnabled(getApplicationContext(), true);
                } else if (selectedOption == 3) {
                    AppPrefs.setUnlockCleanEnabled(getApplicationContext(), true);

                } else if (selectedOption == 4) {

                    EnabledFlag enabledState = new EnabledFlag();
                    enabledState.setEnabled(true);
                    // The flag is posted on the default EventBus so subscribers can react before
                    // the preference is saved.
                    EventBus.getDefault().post(enabledState);
                    AppPrefs.setToolbarNotificationEnabled(this, true);
                } else if (selectedOption == 5) {
                    AppPrefs.setApkCleanEnabled(getApplicationContext(), true);
                }

                confirmDialog.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * Every screen opened from here receives the same fixed extra.
     */
    private void openActivity(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
        startActivity(intent);

    }

    private synchronized void initViews(String contextProterties, double contextDouble) {

        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        titleHeight = titleLayout.getHeight();
        rootScroll = (RLScrollView) findViewById(R.id.root_scroll);

        totalAnrText = (TextView) findViewById(R.id.total_anr);
        ramText = (TextView) findViewById(R.id.tv_ram);

        memoryBoostLayout = (RelativeLayout) findViewById(R.id.tv_memory_boost);
        memoryBoostLayout.setOnClickListener(this);

        garbageLayout = (RelativeLayout) findViewById(R.id.tv_garbage_collection);
        garbageLayout.setOnClickListener(this);
        softwareManagerLayout = (RelativeLayout) findViewById(R.id.tv_software_manager);
        softwareManagerLayout.setOnClickListener(this);

        lockIcon = (ImageView) findViewById(R.id.open_lock);
        lockIcon.setOnClickListener(this);

        optButtonLayout = (LinearLayout) findViewById(R.id.main_opt_btn);
        optButtonLayout.setOnClickListener(this);

        scanLayout = (RelativeLayout) findViewById(R.id.scan_click_layout);
        scanLayout.setOnClickListener(this);

        garbagePercentText = (TextView) findViewById(R.id.total_garbage_percent);
        garbageShowText = (TextView) findViewById(R.id.total_garbage_show);

        findViewById(R.id.setting_entry).setOnClickListener(this);
        adLayout = (LinearLayout) findViewById(R.id.advertisement);

        tipsDialog = new TipsDialog(MainActivity.this, R.style.dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews runs inside try, so a view lookup failure does not stop the ad prefetch in
        // finally.
        try {

            initViews("", 10);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            loadAds(1);
        }

        try {
            // Only written while the value is still zero, so it keeps the time of the first open.
            if (AppPrefs.getPrimaryTimestamp(MainActivity.this) == 0) {
                AppPrefs.setPrimaryTimestamp(MainActivity.this, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the create event is sent even if the timestamp step throws.
            LocationInfoBean locationInfoBean = new LocationInfoBean(this);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(StringDecoder.decode(""), locationInfoBean.getLocation());
            MobclickAgent.onEvent(this, Constants.EVENT_MAIN_CREATE, map);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheAdService.releaseAd(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        // Stops the refresh chain started in onResume so it does not keep posting while paused.
        adLayout.removeCallbacks(adRefreshTask);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(className);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshStats(1, 2);
            // The permission prompt is only considered when the tips dialog is not showing, so the
            // two never stack.
            tipsDialog.showTips();

            String token = AppPrefs.getToken(this);
            AdTimeConfig tokenTimeConfig = new AdTimeConfig(token);
            String language = AppPrefs.getLanguage(this);
            AdTimeConfig languageTimeConfig = new AdTimeConfig(language);

            if (!tipsDialog.isShowing()) {
                // Mode 1 from either config wins. For example, token mode 2 with language mode 1
                // requests at once. Mode 2 requests only if charge lock or unlock clean is
                // enabled. Any other mode requests nothing.
                if (tokenTimeConfig.permissionMode == 1 || languageTimeConfig.permissionMode == 1) {
                    OverlayPermissionHelper.getInstance().requestPermissionIfNeeded(this);
                } else if (tokenTimeConfig.permissionMode == 2 || languageTimeConfig.permissionMode == 2) {
                    if (AppPrefs.isChargeLockEnabled(this) || AppPrefs.isUnlockCleanEnabled(this)) {
                        OverlayPermissionHelper.getInstance().requestPermissionIfNeeded(this);

                    }
                }

            }
            try {
                // Posted rather than run directly, so the first banner appears after the current
                // resume work finishes.
                adLayout.post(adRefreshTask);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                MobclickAgent.onResume(this);
                MobclickAgent.onPageStart(className);
            }

        }
    }

}
