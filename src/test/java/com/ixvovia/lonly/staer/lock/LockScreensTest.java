/*
 * Exercises the lock and unlock screens under Robolectric. The first test taps the main screen's
 * lock entry and builds the lock screen from the intent that tap started. It then creates the
 * local service and sends one battery broadcast to check the screen's level and temperature text.
 * The second test builds the two unlock screens from the intents their callers send and checks
 * what their buttons do. nextStarted drains the application's queue of started activities, so each
 * call consumes every intent up to and including the one it finds.
 */
package com.ixvovia.lonly.staer.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.core.BatteryTracker;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.lock.unlock.CacheUnLockCleActi;
import com.ixvovia.lonly.staer.lock.unlock.CacheUnLockFinActi;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    /**
     * The activities and services built here share this application, so its shadow records every
     * activity they start and every receiver they register.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops started intents in order until one names the target class, skipping intents with no
     * component; if the settings screen and then CaLockStartActi were started, asking for
     * CaLockStartActi discards the first. It throws rather than returning null, so a missing
     * screen fails with its own name.
     */
    private Intent nextStarted(Class<?> target) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (target.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(target.getSimpleName() + " was not started");
    }

    @Test
    public void lockEntryOpensLockScreenWhichShowsEachBatteryChange() {
        // the main screen created and started; its onResume reads the RAM figures through the hidden
        // ActivityManager name (MemoryInfoUtil) and stops there, so the entry is tapped before it
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        main.get().findViewById(R.id.open_lock).performClick();
        // Building from the started intent gives the lock screen whatever extras the main screen
        // put on it.
        ActivityController<CaLockStartActi> controller =
                Robolectric.buildActivity(CaLockStartActi.class, nextStarted(CaLockStartActi.class)).setup();
        CaLockStartActi lock = controller.get();

        // the tracker is a process-wide singleton: start it afresh with this run's service
        ReflectionHelpers.setStaticField(BatteryTracker.class, "instance", null);
        // The counter is a static on the application class, so a value from an earlier test would
        // carry over; it is zeroed before the service is created.
        CacheApplication.actionCount = 0;
        // The service is created only, not started; destroying it later is expected to remove the
        // tracker's receiver, which the check after service.destroy() relies on.
        ServiceController<CacheLocalService> service = Robolectric.buildService(CacheLocalService.class).create();
        // BatteryTracker's action and extras are hidden strings ("")
        app.sendBroadcast(new Intent("").putExtra("", 63));
        // Broadcast delivery and the tracker's updates run on the main looper; without idling, the
        // lock screen's text would still be unset when read.
        shadowOf(Looper.getMainLooper()).idle();

        // The 63 sent in the extra appears as "63%": the level is shown as received, with a
        // percent sign appended.
        assertEquals("63%", ((TextView) lock.findViewById(R.id.lock_level)).getText().toString());
        // The broadcast carries only one extra, so only the unit suffix of the temperature text is
        // checked.
        assertTrue(((TextView) lock.findViewById(R.id.lock_temperature)).getText().toString().endsWith("°C"));
        controller.pause().stop().destroy();
        service.destroy();
        // the tracker's receiver goes with its service; a new service makes a new tracker
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("")).isEmpty());
        // The main screen was only started, never resumed, so it is stopped and destroyed without
        // a pause.
        main.stop().destroy();
    }

    @Test
    public void unlockScreensTakeTheirCallersIntents() {
        // as CacheAlarmReceiver's reminder opens it: no extras
        Intent reminder = new Intent(app, CacheUnLockCleActi.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<CacheUnLockCleActi> clean = Robolectric.buildActivity(CacheUnLockCleActi.class, reminder).setup();
        clean.get().findViewById(R.id.unlock_clean).performClick();
        // This fails unless the clean button started the junk screen; the returned intent itself
        // is not needed.
        nextStarted(CaJunkCActivity.class);
        // The button finishes the unlock screen as well as starting the junk screen.
        assertTrue(clean.get().isFinishing());
        clean.pause().stop().destroy();

        // as GuideActivity opens it: its string extra, then the count under the same (hidden) key
        Intent fromGuide = new Intent(app, CacheUnLockFinActi.class).putExtra("", "").putExtra("", 4);
        ActivityController<CacheUnLockFinActi> finish = Robolectric.buildActivity(CacheUnLockFinActi.class, fromGuide).setup();
        assertEquals("Result: 4", ((TextView) finish.get().findViewById(R.id.unlock_result)).getText().toString());
        // Only finishing is checked for the close button; no started intent is looked for.
        finish.get().findViewById(R.id.lock_close).performClick();
        assertTrue(finish.get().isFinishing());
        finish.pause().stop().destroy();
    }
}
