/*
 * Runs a settings screen of on/off switches (charge lock, toolbar notification, unlock clean,
 * shortcut, APK clean) plus links for rating, privacy, feedback and about. initViews reads each
 * switch's state from AppPrefs or AdSwitchHelper, paints the matching switch image and hides rows
 * whose AdSwitchHelper mode isn't 2. onClick flips a switch's state, repaints it and writes it
 * back to AppPrefs, with side effects such as adding or removing the shortcut or requesting
 * overlay permission. A static reference to the open screen lets setNotificationEnabled repaint
 * the notification switch from elsewhere while it also posts an EventBus flag and saves the pref.
 */
package com.ixvovia.lonly.staer.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.common.AppConstants;
import com.ixvovia.lonly.staer.common.Constants;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.AdSwitchHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The live screen, set in onCreate and cleared in onDestroy; it is null whenever no settings
     * screen exists, which setNotificationEnabled checks before touching views.
     */
    private static SetActivity instance;
    private LinearLayout titleLayout;
    private RelativeLayout markLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout privacyLayout;
    private ImageView chargeLockSwitch;
    private ImageView unlockSwitch;
    private TextView versionText;
    private String className = SetActivity.class.getSimpleName();

    /**
     * These flags mirror the saved prefs once initViews has run; the starting values here are
     * overwritten there, and each click inverts a flag before saving it.
     */
    private boolean chargeLockOn = false;
    private boolean notificationOn = true;
    private boolean unlockOn = false;
    private ImageView notificationSwitch;
    private LocationInfoBean locationInfo;
    private ImageView shortcutSwitch;
    private boolean shortcutOn = false;
    private ImageView appCleanSwitch;

    /**
     * onCreate calls this after setContentView, since every findViewById here needs the inflated
     * layout, and after locationInfo is built for the closing analytics event; each switch is
     * painted from its saved state, for example a true isShortcutEnabled shows switch_on.
     */
    private synchronized void initViews(int source, String tag) {
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleLayout.setOnClickListener(this);
        markLayout = (RelativeLayout) findViewById(R.id.rl_mark);
        markLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        aboutLayout.setOnClickListener(this);
        privacyLayout = (RelativeLayout) findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(this);
        chargeLockSwitch = (ImageView) findViewById(R.id.img_off_on);
        chargeLockSwitch.setOnClickListener(this);
        unlockSwitch = (ImageView) findViewById(R.id.img_unlock_off_on);
        unlockSwitch.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionText.setText(AppUtils.getVersionName());
        appCleanSwitch = (ImageView) findViewById(R.id.f1_appclean_img_off_on);
        appCleanSwitch.setOnClickListener(this);
        chargeLockOn = AppPrefs.isChargeLockEnabled(SetActivity.this);
        if (chargeLockOn) {
            chargeLockSwitch.setImageResource(R.drawable.switch_on);
        } else {
            chargeLockSwitch.setImageResource(R.drawable.switch_off);
        }
        notificationSwitch = (ImageView) findViewById(R.id.img_notification_off_on);
        notificationSwitch.setOnClickListener(this);
        notificationOn = AppPrefs.isToolbarNotificationEnabled(SetActivity.this);
        if (notificationOn) {
            notificationSwitch.setImageResource(R.drawable.switch_on);
        } else {
            notificationSwitch.setImageResource(R.drawable.switch_off);
        }
        
        shortcutSwitch = (ImageView) findViewById(R.id.img_short_off_on);
        shortcutSwitch.setOnClickListener(this);
        shortcutOn = AppPrefs.isShortcutEnabled(SetActivity.this);
        if (shortcutOn) {
            shortcutSwitch.setImageResource(R.drawable.switch_on);
        } else {
            shortcutSwitch.setImageResource(R.drawable.switch_off);
        }
        // The APK clean switch takes its starting image from AdSwitchHelper, while a click reads
        // and writes the AppPrefs value.
        if (AdSwitchHelper.isApkCleanEnabled(getApplicationContext())) {
            appCleanSwitch.setImageResource(R.drawable.switch_on);
        } else {
            appCleanSwitch.setImageResource(R.drawable.switch_off);
        }
        unlockOn = AppPrefs.isUnlockCleanEnabled(SetActivity.this);
        if (unlockOn) {
            unlockSwitch.setImageResource(R.drawable.switch_on);
        } else {
            unlockSwitch.setImageResource(R.drawable.switch_off);
        }
        // Each optional row is visible only when its AdSwitchHelper mode equals 2; any other mode
        // sets GONE, so the row takes no space.
        if (AdSwitchHelper.getNotificationMode(this) == 2) {
            findViewById(R.id.rl_notification_on_off).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_notification_on_off).setVisibility(View.GONE);
        }
        if (AdSwitchHelper.getUnlockMode(this) == 2) {
            findViewById(R.id.rl_unlock_on_off).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_unlock_on_off).setVisibility(View.GONE);
        }
        if (AdSwitchHelper.getShortcutMode(this) == 2) {
            findViewById(R.id.rl_short_cut_on_off).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_short_cut_on_off).setVisibility(View.GONE);
        }
        if (AdSwitchHelper.getOverlayFeatureMode(this) == 2) {
            findViewById(R.id.rl_boost_charge_on_off).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_boost_charge_on_off).setVisibility(View.GONE);
        }
        if (AdSwitchHelper.getApkCleanMode(this) == 2) {
            findViewById(R.id.rl_apk_clean_on_off).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_apk_clean_on_off).setVisibility(View.GONE);
        }
        // The screen-view event carries the user's location under a decoded key; any failure here
        // is only printed, so the screen still opens.
        try {
            HashMap<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.put(StringDecoder.decode(""), locationInfo.getLocation());
            MobclickAgent.onEvent(this, Constants.keyLcP, tmpMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置通知开关
     */
    public static final void setNotificationEnabled(Context context, boolean isOn) {
        // The repaint is skipped when the screen is gone or closing; the broadcast and the saved
        // pref below happen either way, so callers can use this with no screen open.
        if (instance != null && !instance.isFinishing()) {
            ImageView notificationImg = (ImageView) instance.findViewById(R.id.img_notification_off_on);
            if (isOn) {
                notificationImg.setImageResource(R.drawable.switch_on);
            } else {
                notificationImg.setImageResource(R.drawable.switch_off);
            }
        }

        // Subscribers on the default EventBus receive the new state as an EnabledFlag before the
        // pref is written.
        EnabledFlag flag = new EnabledFlag();
        flag.setEnabled(isOn);
        EventBus.getDefault().post(flag);

        AppPrefs.setToolbarNotificationEnabled(context, isOn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the store URI from AppUtils with a decoded action; if no activity can take it,
            // the exception is printed and nothing opens.
            case R.id.rl_privacy:
                try {
                    Intent intent = new Intent(StringDecoder.decode(""), AppUtils.getStoreUri(SetActivity.this));
                    startActivity(intent);
                    System.gc();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.img_notification_off_on:
                // Inverts the cached flag and hands off to setNotificationEnabled, which repaints,
                // broadcasts and saves.
                notificationOn = notificationOn ? false : true;
                setNotificationEnabled(this, notificationOn);
                break;
            case R.id.img_unlock_off_on:
                // Inverts, repaints and saves the unlock clean state; nothing else is triggered.
                unlockOn = unlockOn ? false : true;
                if (unlockOn) {
                    unlockSwitch.setImageResource(R.drawable.switch_on);
                } else {
                    unlockSwitch.setImageResource(R.drawable.switch_off);
                }
                AppPrefs.setUnlockCleanEnabled(SetActivity.this, unlockOn);
                break;
            case R.id.ll_title:
                onBackPressed();
                break;

            case R.id.img_short_off_on:
                // Turning the shortcut on asks AppUtils to make sure it exists, turning it off
                // removes it, and the new state is saved after either.
                shortcutOn = shortcutOn ? false : true;
                if (shortcutOn) {
                    shortcutSwitch.setImageResource(R.drawable.switch_on);
                    AppUtils.ensureShortcut(this);
                } else {
                    shortcutSwitch.setImageResource(R.drawable.switch_off);
                    AppUtils.removeShortcut(this);
                }
                AppPrefs.setShortcutEnabled(SetActivity.this, shortcutOn);
                break;
            case R.id.f1_appclean_img_off_on:
                // No cached field here: each click reads the saved value and stores its inverse,
                // so a pref saved as true becomes false and shows switch_off.
                boolean flag = !AppPrefs.isApkCleanEnabled(getApplicationContext());
                if (flag) {
                    appCleanSwitch.setImageResource(R.drawable.switch_on);
                } else {
                    appCleanSwitch.setImageResource(R.drawable.switch_off);
                }
                AppPrefs.setApkCleanEnabled(SetActivity.this, flag);
                break;

            case R.id.rl_mark:
                try {
                    // First tries the package URI aimed at an explicit decoded component; if
                    // starting that throws, the catch sends the same action and URI without the
                    // component, so the system chooses the handler.
                    Intent intent = new Intent(StringDecoder.decode(""), AppUtils.parseUri(getApplicationContext().getPackageName()));
                    intent.setClassName(StringDecoder.decode(""), StringDecoder.decode(""));
                    startActivity(intent);
                    System.gc();
                } catch (Exception e) {
                    Intent intent = new Intent(StringDecoder.decode(""),
                            AppUtils.parseUri(getApplicationContext().getPackageName()));
                    startActivity(intent);
                }
                break;

            case R.id.img_off_on:

                chargeLockOn = chargeLockOn ? false : true;

                // Only the on path requests overlay permission through OverlayPermissionHelper;
                // turning the switch off just saves false.
                if (chargeLockOn) {
                    chargeLockSwitch.setImageResource(R.drawable.switch_on);
                    AppPrefs.setChargeLockEnabled(SetActivity.this, true);
                    OverlayPermissionHelper.getInstance().requestPermissionIfNeeded(SetActivity.this);
                } else {
                    chargeLockSwitch.setImageResource(R.drawable.switch_off);
                    AppPrefs.setChargeLockEnabled(SetActivity.this, false);
                }
                // The toggle event reports the location and the new state as a string, for example
                // "true" after switching on.
                HashMap<String, String> tmpMap = new HashMap<String, String>();
                tmpMap.put(StringDecoder.decode(""), locationInfo.getLocation());
                tmpMap.put(StringDecoder.decode(""), String.valueOf(chargeLockOn));
                MobclickAgent.onEvent(this, Constants.keyLcQ, tmpMap);
                break;
            case R.id.rl_feedback:
                // Builds an intent with a decoded action and type, filled with the feedback
                // address and empty text extras, and always sends it through a chooser titled by
                // chose_the_software_to_send_email so the user picks the app.
                Intent intent = new Intent(StringDecoder.decode(""));
                intent.putExtra(StringDecoder.decode(""), AppConstants.feedbackEmail);
                intent.putExtra(StringDecoder.decode(""), "");
                intent.putExtra(StringDecoder.decode(""), AppConstants.feedbackEmail);
                intent.putExtra(StringDecoder.decode(""), new String[]{AppConstants.feedbackEmail});
                intent.putExtra(StringDecoder.decode(""), "");
                intent.setType(StringDecoder.decode(""));
                startActivity(Intent.createChooser(intent, getString(R.string.chose_the_software_to_send_email)));
                break;

            case R.id.rl_about:
                try {
                    // A failure to open the about page is only printed.
                    startActivity(new Intent(SetActivity.this, AboutUsActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The last created screen wins, and destroying any screen clears the reference because
        // onDestroy sets it to null unconditionally.
        instance = SetActivity.this;
        // Built before initViews, whose analytics event reads it, and reused by every charge lock
        // toggle.
        locationInfo = new LocationInfoBean(this);
        try {
            initViews(1, "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Tracked in finally, so the screen is counted even when initViews throws.
            CacheApplication.instance.trackScreen(className);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session and page tracking are paired here and in onResume under the same
        // className.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(className);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(className);
    }
}
