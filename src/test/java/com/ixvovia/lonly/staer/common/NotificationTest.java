/*
 * Checks the app's notifications under Robolectric: the ongoing toolbar notification that
 * CacheSupportService posts, and the clean reminder posted when the alarm set by
 * CacheNotifiBgService fires. Each test writes the "fourth_config" mode and the user switch into
 * AppPrefs and starts the service. It then advances the paused main looper so that delayed posting
 * runs before the shadow notification manager is read. NotificationController keeps a static
 * instance, so it is cleared by reflection around every test and between the two service starts in
 * one test. From these tests, mode "0" shows nothing, "1" shows the bar even with the switch off,
 * and "2" follows the switch.
 */
package com.ixvovia.lonly.staer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import app.core.AppPrefs;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.boost.CaPhoBoostActi;
import com.ixvovia.lonly.staer.desktp.CacheNotifiBgService;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.lock.unlock.CacheUnLockCleActi;
import com.ixvovia.lonly.staer.main.GuideActivity;
import com.ixvovia.lonly.staer.main.MainActivity;
import com.ixvovia.lonly.staer.setting.SetActivity;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * Null until startSupportService runs, or after a test has destroyed the service itself, so
     * tearDown destroys it at most once.
     */
    private ServiceController<CacheSupportService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        resetController();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // Destroyed before the reset, so the service's teardown still runs against the
            // controller instance it used.
            service.destroy();
        }
        resetController();
    }

    /** The controller is a process-wide singleton; each test gets a fresh one, as a new process would. */
    private static void resetController() throws Exception {
        Field instance = NotificationController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target works only because the field is static.
        instance.set(null, null);
    }

    private void idle(long seconds) {
        // The main looper is paused, so posted and delayed work runs only when its clock is moved
        // on here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void startSupportService(String notificationMode, boolean switchOn) {
        // Both settings are written before the service is created, so it sees them from its first
        // start.
        AppPrefs.prefs(app).edit().putString("fourth_config", notificationMode).apply();
        AppPrefs.setToolbarNotificationEnabled(app, switchOn);
        service = Robolectric.buildService(CacheSupportService.class).create().startCommand(0, 1);
        idle(6);
    }

    /** J10: the ongoing notification with its four shortcuts; the switch turned off removes it and settings shows off. */
    @Test
    public void toolbarNotificationFollowsTheSwitch() {
        startSupportService("2", true);
        Notification bar = notifications.getNotification(10002);
        assertNotNull(bar);
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notification_bar, bar.contentView.getLayoutId());
        Class<?>[] targets = {MainActivity.class, CaPhoBoostActi.class, UserApActivity.class, CaJunkCActivity.class};
        // Paired by index with targets: MainActivity's shortcut uses request code 1,
        // CaPhoBoostActi 2, UserApActivity 3 and CaJunkCActivity 5.
        int[] requestCodes = {1, 2, 3, 5};
        for (int i = 0; i < targets.length; i++) {
            // FLAG_NO_CREATE returns the existing PendingIntent or null; matching compares the
            // request code and the intent's component but not its extras, so a plain GuideActivity
            // intent finds each shortcut by its code.
            PendingIntent shortcut = PendingIntent.getActivity(app, requestCodes[i], new Intent(app, GuideActivity.class),
                    PendingIntent.FLAG_NO_CREATE);
            assertNotNull(targets[i].getSimpleName(), shortcut);
            // Each shortcut opens GuideActivity and carries its real target as a string extra
            // holding the target's simple class name.
            assertEquals(targets[i].getSimpleName(), shadowOf(shortcut).getSavedIntent().getStringExtra(""));
        }
        assertNotNull(PendingIntent.getBroadcast(app, 10000, new Intent(""), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT));

        // Set up while the switch is on, so the image check below shows that turning it off
        // updates a settings screen that is already open.
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        SetActivity.setNotificationEnabled(app, false);
        // Removal happens without idling the looper; showing the notification again below needs
        // one second of looper time.
        assertNull(notifications.getNotification(10002));
        assertFalse(AppPrefs.isToolbarNotificationEnabled(app));
        assertEquals(R.drawable.switch_off, shadowOf(((ImageView) settings.findViewById(R.id.img_notification_off_on))
                .getDrawable()).getCreatedFromResId());

        SetActivity.setNotificationEnabled(app, true);
        idle(1);
        assertNotNull(notifications.getNotification(10002));
    }

    /** The feature switch decides before the user's: off hides the notification, forced on shows it. */
    @Test
    public void featureModeOverridesTheUserSwitch() throws Exception {
        startSupportService("0", true);
        assertNull(notifications.getNotification(10002));
        service.destroy();
        service = null;
        // Treated as a new process, so the second start does not reuse the controller from the
        // mode "0" run.
        resetController();
        startSupportService("1", false);
        assertNotNull(notifications.getNotification(10002));
    }

    private ShadowAlarmManager.ScheduledAlarm scheduleReminder() {
        // Drains the started-service queue, so the intent read after the alarm fires can only come
        // from the alarm.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Robolectric.buildService(CacheNotifiBgService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm must be at least half a day ahead; the one-second allowance covers the time
        // since it was set.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() >= AlarmManager.INTERVAL_HALF_DAY - 1000);
        alarms.fireAlarm(alarm);
        idle(1);
        Intent next = shadowOf(app).getNextStartedService();
        // Firing the alarm starts CacheNotifiBgService again, which is how the reminder gets
        // scheduled again.
        assertEquals(CacheNotifiBgService.class.getName(), next.getComponent().getClassName());
        return alarm;
    }

    /** J11: the alarm is scheduled; when it fires one of the three reminders opens the unlock clean screen. */
    @Test
    public void alarmPostsACleanReminder() {
        AppPrefs.prefs(app).edit().putString("fourth_config", "1").apply();
        scheduleReminder();
        Notification reminder = notifications.getNotification(12250);
        assertNotNull(reminder);
        String title = String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, Arrays.asList(app.getString(R.string.notify_clean_title1), app.getString(R.string.notify_clean_title2),
                app.getString(R.string.notify_clean_title3)).contains(title));
        assertEquals(CacheUnLockCleActi.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** With notifications off the alarm posts nothing but is still scheduled again. */
    @Test
    public void noReminderWhileNotificationsAreOff() {
        // Mode "0" hides notifications, yet scheduleReminder still requires the alarm and the
        // restart.
        AppPrefs.prefs(app).edit().putString("fourth_config", "0").apply();
        scheduleReminder();
        assertNull(notifications.getNotification(12250));
    }
}
