/*
 * Checks the settings screen, where each of five feature rows has an on/off switch image backed by
 * a stored flag in AppPrefs, alongside rate, feedback, privacy and about links. SWITCHES, ROWS and
 * CONFIGS are parallel, and stored() returns the five flags in the same order, so one index names
 * a feature's switch, row, config key and stored state. setModes writes the config strings before
 * the screen is opened. EnabledFlag events posted during each test are collected through the
 * default EventBus.
 */
package com.ixvovia.lonly.staer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppPrefs;
import app.core.EnabledFlag;

import com.ixvovia.lonly.staer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final int[] SWITCHES = {R.id.img_off_on, R.id.img_unlock_off_on, R.id.img_short_off_on,
            R.id.img_notification_off_on, R.id.f1_appclean_img_off_on};
    static final int[] ROWS = {R.id.rl_boost_charge_on_off, R.id.rl_unlock_on_off, R.id.rl_short_cut_on_off,
            R.id.rl_notification_on_off, R.id.rl_apk_clean_on_off};
    /**
     * A config of "2" leaves a feature to the user and shows its row; "0", "1" and "" each hide
     * the row, as the two tests below show.
     */
    static final String[] CONFIGS = {"overlay_config", "third_config", "second_config", "fourth_config", "fifth_config"};

    private Application app;
    private final List<EnabledFlag> flags = new ArrayList<>();

    @Subscribe
    public void onFlag(EnabledFlag flag) {
        flags.add(flag);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Writes modes[i] under CONFIGS[i], so passing fewer modes leaves the later keys as they were.
     */
    private void setModes(String... modes) {
        for (int i = 0; i < modes.length; i++) {
            AppPrefs.prefs(app).edit().putString(CONFIGS[i], modes[i]).apply();
        }
    }

    private ActivityController<SetActivity> open() {
        return Robolectric.buildActivity(SetActivity.class).setup();
    }

    /**
     * Returns the resource id the switch image's drawable was created from, so a test can tell
     * switch_on from switch_off without comparing bitmaps.
     */
    private static int shown(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean[] stored() {
        return new boolean[]{AppPrefs.isChargeLockEnabled(app), AppPrefs.isUnlockCleanEnabled(app), AppPrefs.isShortcutEnabled(app),
                AppPrefs.isToolbarNotificationEnabled(app), AppPrefs.isApkCleanEnabled(app)};
    }

    /**
     * J9: each switch shows its stored state; a tap flips, shows and stores it; reopening shows the new state.
     * The charge-lock switch (first) is only turned off: turning it on asks for the overlay permission, whose ROM
     * check runs RomUtils' hidden (empty) command.
     */
    @Test
    public void switchesFlipStoreAndSurviveReopening() {
        setModes("2", "2", "2", "2", "2");
        // Charge lock is stored as on beforehand, because the test can only ever turn it off by a
        // tap.
        AppPrefs.setChargeLockEnabled(app, true);
        boolean[] on = {true, false, false, false, false};
        // Rounds 0 and 1 tap and round 2 only reopens and checks. Charge lock goes from on to off
        // in round 0; each other switch goes off to on in round 0 and back to off in round 1, so
        // round 2 expects all five off.
        for (int round = 0; round < 3; round++) {
            ActivityController<SetActivity> settings = open();
            for (int i = 0; i < SWITCHES.length; i++) {
                // 0 is View.VISIBLE.
                assertEquals(0, settings.get().findViewById(ROWS[i]).getVisibility());
                assertEquals(on[i] ? R.drawable.switch_on : R.drawable.switch_off, shown(settings.get(), SWITCHES[i]));
                assertEquals(on[i], stored()[i]);
                // The first switch is tapped only while it is on, so it changes once, from on to
                // off, and is then left alone.
                if (round < 2 && (i > 0 || on[i])) {
                    settings.get().findViewById(SWITCHES[i]).performClick();
                    on[i] = !on[i];
                    assertEquals(on[i] ? R.drawable.switch_on : R.drawable.switch_off, shown(settings.get(), SWITCHES[i]));
                    assertEquals(on[i], stored()[i]);
                }
            }
            settings.pause().stop().destroy();
        }
        // side effects: shortcut added and then disabled (a pinned one cannot be removed), notification switched on and then off
        assertEquals("main", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        // The shadow keeps disabled pinned shortcuts in a private static map, read by reflection
        // to find "main" there.
        Map<String, ?> disabled = ReflectionHelpers.getStaticField(ShadowShortcutManager.class, "disabledPinnedShortcuts");
        assertTrue(disabled.containsKey("main"));
        // The two events, true then false, match the notification switch going on in round 0 and
        // off in round 1.
        assertEquals(2, flags.size());
        assertTrue(flags.get(0).getEnabled());
        assertFalse(flags.get(1).getEnabled());
    }

    /** Rows show only where the feature is left to the user; the APK switch follows a feature forced on. */
    @Test
    public void rowsFollowTheFeatureSwitches() {
        // None of the five configs is "2", so every row is hidden; 8 is View.GONE.
        setModes("0", "1", "", "0", "1");
        SetActivity settings = open().get();
        for (int row : ROWS) {
            assertEquals(8, settings.findViewById(row).getVisibility());
        }
        // Even with its row hidden, the APK switch image is set, and under these configs it shows
        // switch_on.
        assertEquals(R.drawable.switch_on, shown(settings, R.id.f1_appclean_img_off_on));
    }

    /** Rate, feedback and privacy send their intents; about shows the version. */
    @Test
    public void linksSendTheirIntentsAndAboutShowsVersion() {
        SetActivity settings = open().get();
        settings.findViewById(R.id.rl_mark).performClick();
        // Rate opens a market URI for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.rl_feedback).performClick();
        // Feedback is wrapped in a chooser, so only the outer action is checked, not the intent
        // inside it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        settings.findViewById(R.id.rl_privacy).performClick();
        // Privacy is checked only by how its data ends: an id query for the package.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // About is built from the intent its row started, and tapping its title bar then finishes
        // it.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) aboutUs.findViewById(R.id.tv_version_name)).getText().toString());
        aboutUs.findViewById(R.id.ll_title).performClick();
        assertTrue(aboutUs.isFinishing());
        assertNotNull(settings);
    }
}
