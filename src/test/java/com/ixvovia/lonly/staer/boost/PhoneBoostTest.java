/*
 * Tests the phone-boost screen and the service's process scan as far as they run under
 * Robolectric. The service and the screen talk only through EventBus, and the tests post
 * ScanResultEvent results to the screen by hand. Recorder subscribes to what the service posts and
 * to SubscriberExceptionEvent, so exceptions thrown in handlers become countable failures.
 * DeviceActivityManager replaces killBackgroundProcesses with a record, so a boost is checked as
 * the set of package names it stopped. setUp installs three user apps and one system app with
 * fixed uids and clears leftover singletons.
 */
package com.ixvovia.lonly.staer.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.ScanResultEvent;
import app.core.WhitelistManager;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.boost.bean.ScanResult;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.SizeFormatter;
import com.ixvovia.lonly.staer.junk.model.AsyncLoadEvent;
import com.ixvovia.lonly.staer.junk.model.ClipboardMissingEvent;
import com.ixvovia.lonly.staer.junk.model.JunkScanStartedEvent;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.setting.SetActivity;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * J6 with hidden strings: MemoryInfoUtil's getSystemService("") gives null, so CaPhoBoostActi.onCreate
 * (computeUsagePercent) and SystemInfo.getRunningApps throw NullPointerException. Tested is what runs: onCreate
 * up to there (layout, list, overflow menu, EventBus registration) and the screen's handlers of the service's events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.DeviceActivityManager.class)
public class PhoneBoostTest {

    /** The device's ActivityManager, with a record of every package stopped. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Static so the test can read it without a handle on the shadow instance; setUp clears it
         * because it lasts across tests.
         */
        static final List<String> killed = new CopyOnWriteArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    /** Posted after a scan request: the background events run one after the other, so it arrives when the scan is over. */
    public static class Done {
    }

    /** What the service sends, and the subscribers' exceptions EventBus catches. */
    public static class Recorder {
        final List<ScanResultEvent> found = new CopyOnWriteArrayList<>();
        final List<AsyncLoadEvent> ends = new CopyOnWriteArrayList<>();
        final List<Throwable> failures = new CopyOnWriteArrayList<>();
        final List<Done> done = new CopyOnWriteArrayList<>();

        @Subscribe(threadMode = ThreadMode.BACKGROUND)
        public void on(Done event) {
            done.add(event);
        }

        @Subscribe
        public void on(ScanResultEvent event) {
            found.add(event);
        }

        @Subscribe
        public void on(AsyncLoadEvent event) {
            ends.add(event);
        }

        /**
         * EventBus posts SubscriberExceptionEvent when a subscriber throws, which is how
         * exceptions in the screen's and service's handlers reach the tests.
         */
        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            failures.add(event.throwable);
        }

        /** How many of them are MemoryInfoUtil's NullPointerException in method, reached from caller. */
        int lookups(String method, String caller) {
            int count = 0;
            for (Throwable failure : failures) {
                count += isMemoryLookup(failure, method, caller) ? 1 : 0;
            }
            return count;
        }
    }

    /**
     * Each package's uid here must match across install, found and process, since the scan and the
     * screen trace processes back to apps by uid.
     */
    static final String MAIL = "com.example.mail", GAME = "com.example.game", NEWS = "com.example.news";
    static final String VENDOR = "com.example.vendor";
    /**
     * Bytes in a megabyte, for the memory sizes passed to found.
     */
    static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private ServiceController<CacheLocalService> service;
    private CaPhoBoostActi screen;
    private ActivityController<CaPhoBoostActi> controller;

    @Before
    public void setUp() {
        DeviceActivityManager.killed.clear();
        // a whitelist singleton left by an earlier test knows other installed apps
        WhitelistManager left = ReflectionHelpers.getStaticField(WhitelistManager.class, "instance");
        if (left != null) {
            left.unregister();
        }
        install(MAIL, "Mail", 10101, 0);
        install(GAME, "Game", 10201, 0);
        install(NEWS, "News", 10301, 0);
        install(VENDOR, "Vendor", 1000, ApplicationInfo.FLAG_SYSTEM);
        // Registered before any screen or service starts, so it receives every event the test
        // causes.
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
        // the screen gets to onDestroy only where a test destroys it
        if (screen != null && EventBus.getDefault().isRegistered(screen)) {
            EventBus.getDefault().unregister(screen);
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** J6: the screen lists what the service finds, merged per app, checked ones first; boost stops exactly the checked apps. */
    @Test
    public void screenListsTheFoundAppsAndBoostStopsTheCheckedOnes() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "copied"));
        openBoostScreen();
        ListView list = (ListView) screen.findViewById(R.id.swipProcessList);
        // MAIL's two results of 30 and 10 MB merge into one 40.0 row. GAME's result is locked, so
        // its row starts unchecked (killable false) and sorts after the checked rows: Mail 40.0,
        // News 20.0, Game 80.0.
        found(MAIL, "Mail", 10101, 30 * MB, false);
        found(MAIL, "Mail", 10101, 10 * MB, false);
        found(GAME, "Game", 10201, 80 * MB, true);
        found(NEWS, "News", 10301, 20 * MB, false);
        // the scan's end, as the screen's scan thread reports it: the service answers with the page state
        EventBus.getDefault().post(new ClipboardMissingEvent());

        assertEquals(Arrays.asList("Mail 40.0", "News 20.0", "Game 80.0"), rows(list));
        assertFalse(bean(list, GAME).killable);
        // that handler stops at the used-memory figure too, before the clipboard row and the footer
        assertTrue(recorder.lookups("getAvailableMemory", "onEventMainThread") > 0);
        // The wrapped adapter's count excludes header and footer views, so 3 means the app rows
        // alone.
        assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        // Tapping toggles a row's check. Unchecking NEWS leaves MAIL's 40 MB as the freed figure;
        // checking GAME then adds 80 MB, making 120 MB.
        tap(list, NEWS);
        // The freed text is compared with SizeFormatter's own output for the same byte count, so
        // the test does not depend on how sizes are formatted.
        idleUntil(() -> freed().equals(SizeFormatter.formatSize((int) (40 * MB))));
        tap(list, GAME);
        idleUntil(() -> freed().equals(SizeFormatter.formatSize((int) (120 * MB))));
        assertFalse(bean(list, NEWS).killable);
        assertTrue(bean(list, GAME).killable);

        // the rocket stays in flight: its landing (openFinishPage) is not part of this test
        ShadowChoreographer.setPaused(true);
        screen.findViewById(R.id.speedupBoost).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only the checked apps, MAIL and GAME, are stopped; comparing as sets leaves the order of
        // the kills unchecked.
        assertEquals(new HashSet<>(Arrays.asList(MAIL, GAME)), new HashSet<>(DeviceActivityManager.killed));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.boost_clean).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout5).getVisibility());

        // leaving the screen mid-flight cancels the rocket: no finish step (it hands the stopped apps on) for a boost that did not land
        CacheApplication.runningProcesses = null;
        controller.destroy();
        assertNull(CacheApplication.runningProcesses);
    }

    /** The service's scan leaves out this app, whitelisted (system) and unknown packages before the memory lookup, which then stops it. */
    @Test
    public void scanLeavesOutOwnWhitelistedAndUnknownAppsThenStopsAtTheMemoryLookup() {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Three processes the scan must skip: this app itself in the foreground, the system app
        // VENDOR, and a package that is not installed.
        processes.add(process(501, app.getPackageName(), 10501, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        processes.add(process(401, VENDOR, 1000, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        processes.add(process(601, "com.example.removed", 10601, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(processes);
        service = Robolectric.buildService(CacheLocalService.class).create();
        scan(1);
        assertTrue(recorder.found.isEmpty());
        // Zero lookups shows that all three were dropped before the memory lookup was ever
        // reached.
        assertEquals(0, recorder.lookups("getProcessPss", "getRunningApps"));

        // a new service (one scan a second per service) with a listable app among them
        service.destroy();
        service = Robolectric.buildService(CacheLocalService.class).create();
        // Adding GAME, an installed user app, gives the scan one process to look up, so the lookup
        // now runs and throws before any result is posted.
        processes.add(process(201, GAME, 10201, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        shadowOf(am).setProcesses(processes);
        scan(2);
        assertTrue(recorder.found.isEmpty());
        assertTrue(recorder.lookups("getProcessPss", "getRunningApps") > 0);
    }

    /** The overflow menu, wired before the screen stops: its entries open the settings, open the app manager and pin the launcher shortcut. */
    @Test
    public void overflowMenuEntriesDoWhatTheySay() {
        openBoostScreen();
        Class<?>[] opened = {SetActivity.class, UserApActivity.class};
        // Three rounds, one per menu entry; the menu is reopened each round because a click
        // dismisses it.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.overflow_menu).performClick();
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            ListView entries = (ListView) menu.getContentView().findViewById(R.id.overflow_list);
            assertEquals(3, entries.getAdapter().getCount());
            entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            assertFalse(menu.isShowing());
            // The first two entries start activities; the third pins a shortcut, which is checked
            // after the loop.
            if (i < 2) {
                assertEquals(opened[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
        assertEquals(1, screen.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }

    // ---- helpers ----

    /** Starts the service and opens the screen; onCreate stops at the memory lookup, so no onStart (no scan). Its window is shown, for the views' posted work. */
    void openBoostScreen() {
        service = Robolectric.buildService(CacheLocalService.class).create();
        controller = Robolectric.buildActivity(CaPhoBoostActi.class);
        // create is expected to throw at onCreate's memory lookup; the controller still holds the
        // activity, whose state up to that point is what the tests use.
        NullPointerException stop = assertThrows(NullPointerException.class, controller::create);
        assertTrue(isMemoryLookup(stop, "getAvailableMemory", "computeUsagePercent"));
        screen = controller.get();
        assertTrue(EventBus.getDefault().isRegistered(screen));
        // Drains every service the screen started and checks that none of them is
        // CacheLocalService, which this helper already runs.
        for (Intent started; (started = shadowOf(screen).getNextStartedService()) != null; ) {
            assertNotEquals(CacheLocalService.class.getName(), started.getComponent().getClassName());
        }
        controller.visible();
    }

    static boolean isMemoryLookup(Throwable failure, String method, String caller) {
        // Matches on the stack trace's text: the MemoryInfoUtil method and the caller may appear
        // anywhere in the trace.
        String trace = Arrays.toString(failure.getStackTrace());
        return failure instanceof NullPointerException && trace.contains("MemoryInfoUtil." + method) && trace.contains(caller);
    }

    static void found(String pkg, String name, int uid, long memory, boolean locked) {
        // Posts a result as the service's scan would, so the screen's handlers run without a real
        // scan.
        EventBus.getDefault().post(new ScanResultEvent(new ScanResult(pkg, name, uid, memory, false, locked)));
    }

    void scan(int scans) {
        EventBus.getDefault().post(new JunkScanStartedEvent());
        EventBus.getDefault().post(new Done());
        // Waits for the count to reach this call's scan number, since the recorder keeps Done
        // events from earlier scans in the same test.
        idleUntil(() -> recorder.done.size() == scans);
        // the scan's end reaches the screens also when the scan stops
        assertTrue(recorder.ends.size() >= scans);
    }

    String freed() {
        return ((TextView) screen.findViewById(R.id.memory_size_text)).getText().toString();
    }

    /**
     * Walks the list's adapter so header and footer items fall out at the instanceof check; fails
     * when pkg has no row.
     */
    static RunningProcessBean bean(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RunningProcessBean && pkg.equals(((RunningProcessBean) item).packageName)) {
                return (RunningProcessBean) item;
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Clipboard rows are left out, so only app rows are compared.
            if (item instanceof RunningProcessBean && !((RunningProcessBean) item).clipboard) {
                RunningProcessBean bean = (RunningProcessBean) item;
                rows.add(bean.getAppName() + " " + bean.getMemoryText());
            }
        }
        return rows;
    }

    static void tap(ListView list, String pkg) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The identity comparison finds pkg's row. getView then builds a row view for that
            // position, and clicking its check_layout acts on that row's item without the row
            // being on screen.
            if (list.getAdapter().getItem(i) == bean(list, pkg)) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.check_layout).performClick();
            }
        }
    }

    void install(String pkg, String label, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        // setPackagesForUid links the uid back to the package, so a process running under that uid
        // can be traced to its app.
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    static ActivityManager.RunningAppProcessInfo process(int pid, String name, int uid, int importance) {
        // The process name doubles as its only package.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
        info.uid = uid;
        info.importance = importance;
        return info;
    }

    /** Runs the main looper (and its delayed messages) while background threads work. */
    static void idleUntil(BooleanSupplier done) {
        // Up to 200 rounds. Each sleeps 20 ms for background threads, then advances the main
        // looper by 1.1 seconds so messages posted with delays up to that long run within the
        // round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
