/*
 * Runs the junk scan and clean end to end under Robolectric. makeJunk writes files to the shadow
 * external storage, sets the clipboard and a running process. scan() opens CaJunkCActivity, hands
 * its CacheLocalService start to a service controller and waits for ScanProgressEvent.resultShown,
 * and rows() reads the result adapter back as text. The scan runs on worker threads, so the
 * DeviceClock shadow makes SystemClock.sleep wait in real time, and scan() alternates main-looper
 * idles with real sleeps. Every controller goes into controllers for tearDown, and freshProcess
 * clears static singletons and EventBus before and after each test. The stored clean time and
 * JunkCResultFrag.selectedFlags decide whether a later visit scans or jumps to the finish screen.
 */
package com.ixvovia.lonly.staer.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.util.AppUtils;
import com.ixvovia.lonly.staer.common.util.AssetDataLoader;
import com.ixvovia.lonly.staer.common.util.StoragePaths;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkItem;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JunkScanCleanTest.DeviceClock.class)
public class JunkScanCleanTest {

    /** As on a device, SystemClock.sleep (the scan's worker threads) waits instead of moving the clock on. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class DeviceClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // Calls the real Thread.sleep, so a worker waiting here blocks in real time instead of
            // advancing the paused clock that the main looper also runs on.
            JunkScanCleanTest.sleep(millis);
        }
    }

    /**
     * Installed in setUp with the label "Game"; its data folder and its running process are part
     * of the junk made for the scan.
     */
    static final String GAME = "com.example.game";

    /**
     * Holds only ActivityController and ServiceController objects; tearDown destroys them in list
     * order, so later screens are inserted at the front.
     */
    final List<Object> controllers = new ArrayList<>();
    Application app;
    File root;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric's external storage directory; every junk file and expected path is relative
        // to it.
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void tearDown() throws Exception {
        for (Object c : controllers) {
            if (c instanceof ActivityController) {
                ((ActivityController<?>) c).pause().stop().destroy();
            } else {
                ((ServiceController<?>) c).destroy();
            }
        }
        freshProcess();
    }

    /** Each test runs as a fresh app process: no singletons or subscribers left from another test. */
    static void freshProcess() throws Exception {
        reset(EventBus.class, "defaultInstance");
        // Each reset needs the named static field to exist; getDeclaredField throws otherwise, and
        // the test fails before it starts.
        reset(Class.forName("app.core.JunkCleaner"), "instance");
        reset(Class.forName("app.core.AppInitializer"), "instance");
        reset(AssetDataLoader.class, "instance");
        reset(Class.forName("app.core.BatteryTracker"), "instance");
        reset(Class.forName("app.core.WhitelistManager"), "instance");
        // Cleared so the storage paths are not taken as already stored by an earlier test.
        StoragePaths.stored = false;
    }

    /** J4: what the scan finds on the storage and the clipboard, listed in its groups with sizes and check boxes. */
    @Test
    public void scanListsTheJunkInItsGroups() throws Exception {
        makeJunk();
        CaJunkCActivity activity = scan();
        List<String> rows = rows(activity);
        // Obsolete APKs sums banner.img 1200 B, img.bin 3000 B and old.apk 5000 B to 9200 B, shown
        // as 9.0 KB; the clipboard's 16 B is the length of "some copied text".
        assertEquals(Arrays.asList(
                "Cache junk 1000 B [x]", "  Game cache 0 B [x]", "  Leftover folders 1000 B [x]",
                "Obsolete APKs 9.0 KB [x]", "  banner.img 1.2 KB [x]", "  img.bin 2.9 KB [x]", "  old.apk 4.9 KB [x]",
                "Residual files 0 B [x]", "  Tencent game residual files 0 B [x]", "  Tencent game residual files 0 B [x]",
                "Ad cache 0 B [x]", "  Ad cache 0 B [x]", "  Useless game cache 0 B [x]",
                // the running game is not among them: the app scan stops at its memory lookup (a hidden service name)
                "Memory boost 16 B [x]", "  Clipboard 16 B [x]"), rows);
        // The group 0 entry with no path and no label is the leftover-folder entry; its
        // folderPaths hold the two files and the empty folder that make up its 700 + 300 = 1000
        // bytes.
        JunkItem leftovers = item(activity, 0, null, null);
        assertEquals(new HashSet<>(Arrays.asList(path("app.log"), path("x.tmp"), path("emptydir"))), leftovers.folderPaths);
        // The game's cache entry, found by its folder path and by GAME as its label, points at the
        // folder holding the 3000-byte img.bin.
        assertEquals(3000, new File(item(activity, 0, path("Android/data/" + GAME + "/cache"), GAME).filePath, "img.bin").length());
        // the size counted up to the whole junk found, in KB
        assertEquals(1000 + 9200 + 16, activity.junkSize);
        // junkSize is 1000 + 9200 + 16 = 10216; the text shows 9, the same as 10216 / 1024 = 9.98
        // with the fraction dropped.
        assertEquals("9", ((TextView) activity.findViewById(R.id.junk_size_text)).getText().toString());
    }

    /** J5: cleaning deletes every checked entry and clears the clipboard, then the finish screen opens. */
    @Test
    public void cleanDeletesTheCheckedJunkAndShowsTheFinishScreen() throws Exception {
        makeJunk();
        CaJunkCActivity activity = scan();
        clean(activity);
        // Download goes because old.apk was its only content; the game's cache folder goes but its
        // data folder stays, as checked below.
        for (String gone : new String[] {"Download", ".adcache", "app.log", "x.tmp", "emptydir", "Android/data/" + GAME + "/cache"}) {
            assertFalse(gone, new File(root, gone).exists());
        }
        assertTrue(new File(root, "DCIM/Camera/photo.jpg").exists());
        assertTrue(new File(root, "Android/data/" + GAME).exists());
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        // The same clean both starts the finish screen and finishes the junk screen.
        assertEquals(CaJunkCFinishActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // a second visit within five minutes of a full clean goes straight to the finish screen
        close(activity);
        ActivityController<CaJunkCActivity> again = Robolectric.buildActivity(CaJunkCActivity.class);
        // Added at the front so tearDown destroys this newer screen before the first one.
        controllers.add(0, again.setup());
        // Within five minutes of a full clean, setup alone starts the finish screen and no scan
        // runs.
        Intent next = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(CaJunkCFinishActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.get().isFinishing());
        ActivityController<CaJunkCFinishActivity> finish = Robolectric.buildActivity(CaJunkCFinishActivity.class, next);
        controllers.add(0, finish.setup());
        assertEquals(app.getString(R.string.junk_clean), ((TextView) finish.get().findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(app.getString(R.string.GoGoCleanered_tip),
                ((TextView) finish.get().findViewById(R.id.scan_junk_size_description)).getText().toString());
    }

    /**
     * Unchecked entries and groups stay on the storage; a visit within five minutes after such a clean scans again.
     * Each clean opens one finish screen: a closed junk screen no longer answers.
     */
    @Test
    public void uncheckedJunkIsKept() throws Exception {
        makeJunk();
        file("Download/backup/mine.apk", 100);
        CaJunkCActivity activity = scan();
        // an APK in a backup folder is listed unchecked, so its group is not checked either
        assertTrue(rows(activity).containsAll(Arrays.asList("Obsolete APKs 9.1 KB [ ]", "  mine.apk 100 B [ ]")));
        JunkResultAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            long group = adapter.getHeaderId(i);
            JunkItem item = (JunkItem) ((BaseJunk) adapter.getItem(i)).getItem();
            // Header ids 2 and 3 are Residual files and Ad cache in the row order; clicking the
            // header once, on the group's first row, unchecks the whole group.
            if ((group == 2 || group == 3) && (i == 0 || adapter.getHeaderId(i - 1) != group)) {
                adapter.getHeaderView(i, null, null).findViewById(R.id.junk_header_check).performClick();
            } else if (path("Download/old.apk").equals(item.filePath) || item.clipboard) {
                adapter.getView(i, null, null).findViewById(R.id.junk_item_check).performClick();
            }
        }
        List<String> rows = rows(activity);
        int residual = rows.indexOf("Residual files 0 B [ ]");
        assertEquals(Arrays.asList("Residual files 0 B [ ]", "  Tencent game residual files 0 B [ ]", "  Tencent game residual files 0 B [ ]",
                "Ad cache 0 B [ ]", "  Ad cache 0 B [ ]", "  Useless game cache 0 B [ ]"), rows.subList(residual, residual + 6));
        assertTrue(rows.containsAll(Arrays.asList("  old.apk 4.9 KB [ ]", "  Clipboard 16 B [ ]")));
        clean(activity);
        assertTrue(new File(root, "Download/old.apk").exists());
        assertTrue(new File(root, "Download/backup/mine.apk").exists());
        // The ad cache folder stays because its group is unchecked, but banner.img is deleted
        // because it is listed and checked under Obsolete APKs.
        assertTrue(new File(root, ".adcache").exists());
        assertFalse(new File(root, ".adcache/banner.img").exists());
        assertFalse(new File(root, "Android/data/" + GAME + "/cache").exists());
        assertTrue(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        // finishScreensOpened drains the queue, so this counts only the finish screens started by
        // this clean.
        assertEquals(1, finishScreensOpened());

        close(activity);
        CaJunkCActivity again = scan();
        // A partial clean gives no shortcut: this visit scans again, and old.apk comes back
        // checked.
        assertFalse(again.isFinishing());
        assertTrue(rows(again).contains("  old.apk 4.9 KB [x]"));
        clean(again);
        // Only the second clean's finish screen is counted; the closed first screen started none.
        assertEquals(1, finishScreensOpened());
    }

    /** A visit within five minutes of a clean whose selection is gone (as a visit after five minutes leaves it) scans again. */
    @Test
    public void visitWithoutKeptSelectionScans() throws Exception {
        makeJunk();
        AppUtils.putCleanTime(app, System.currentTimeMillis());
        // Removes the kept selection, so the recent clean time alone no longer skips the scan.
        JunkCResultFrag.selectedFlags = null;
        assertTrue(rows(scan()).contains("  old.apk 4.9 KB [x]"));
    }

    /** The scan fragment shows each group's size when the scan reports an update (the figure's format is hidden: its unit). */
    @Test
    public void scanFragmentShowsTheGroupSizes() throws Exception {
        makeJunk();
        // 1 << 20 is 1048576 bytes, enough for the APK group to show MB while the cache group
        // stays in KB.
        file("Download/big.apk", 1 << 20);
        CaJunkCActivity activity = scan();
        JCScanFragment fragment = new JCScanFragment();
        activity.getFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        // The update is handled on the main looper, so the idle must run before the sizes are
        // read.
        JCScanFragment.postScanEvent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KB", ((TextView) fragment.getView().findViewById(R.id.cache_size)).getText().toString());
        assertEquals("MB", ((TextView) fragment.getView().findViewById(R.id.spare_apk_size)).getText().toString());
    }

    // ---- helpers ----

    /** An app's cache folder, an APK, a log and a temp file, an empty folder, an ad cache and the clipboard. */
    void makeJunk() throws IOException {
        file("Android/data/" + GAME + "/cache/img.bin", 3000);
        file("Download/old.apk", 5000);
        file("app.log", 700);
        file("x.tmp", 300);
        new File(root, "emptydir").mkdirs();
        file(".adcache/banner.img", 1200);
        file("DCIM/Camera/photo.jpg", 900);
        clip("some copied text");
        // A process with pid 201, named after GAME; IMPORTANCE_CACHED marks it as a cached
        // background process.
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(GAME, 201, new String[] {GAME});
        game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
    }

    void clean(CaJunkCActivity activity) {
        activity.findViewById(R.id.junk_clear_bottom_button).performClick();
        // Eight seconds of main-looper time, in two idles, for the delayed steps between the click
        // and the finish screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    void close(CaJunkCActivity activity) {
        for (Object c : controllers) {
            if (c instanceof ActivityController && ((ActivityController<?>) c).get() == activity) {
                // Removed before it is destroyed so tearDown does not destroy it again; returning
                // at once avoids iterating a list that was just changed.
                controllers.remove(c);
                ((ActivityController<?>) c).pause().stop().destroy();
                return;
            }
        }
    }

    int finishScreensOpened() {
        int count = 0;
        // Each read takes the intent off the queue, so the next call counts only the activities
        // started since this one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            count += CaJunkCFinishActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }

    String path(String relative) {
        return new File(root, relative).getAbsolutePath();
    }

    static JunkItem item(CaJunkCActivity activity, int group, String filePath, String label) {
        // group indexes activity.junkList; a null filePath or label matches only an entry whose
        // field is also null.
        for (BaseJunk junk : ((JunkCategoryGroup) activity.junkList.get(group)).getChildren()) {
            JunkItem item = (JunkItem) junk.getItem();
            if ((filePath == null ? item.filePath == null : filePath.equals(item.filePath))
                    && (label == null ? item.label == null : label.equals(item.label))) {
                return item;
            }
        }
        throw new AssertionError(filePath + " not listed");
    }

    static JunkResultAdapter adapter(CaJunkCActivity activity) {
        return ((JunkCResultFrag) activity.getFragmentManager().findFragmentById(R.id.content)).adapter;
    }

    /** The result list as the user sees it: a header row per group, then its entries. */
    static List<String> rows(CaJunkCActivity activity) {
        JunkResultAdapter adapter = adapter(activity);
        List<String> rows = new ArrayList<>();
        long header = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows share a header id within a group, so a change of id starts a new group, with
            // its header row first.
            if (adapter.getHeaderId(i) != header) {
                header = adapter.getHeaderId(i);
                rows.add(text(adapter.getHeaderView(i, null, null), R.id.junk_header_title, R.id.junk_header_size, R.id.junk_header_check));
            }
            rows.add("  " + text(adapter.getView(i, null, null), R.id.junk_item_name, R.id.junk_item_size, R.id.junk_item_check));
        }
        // Sorts each group's entries between its header rows so the checks do not depend on
        // adapter order; for [H, b, a, H2, c], i = 3 sorts [b, a] and i = 5 sorts [c], and letting
        // i reach rows.size() handles the last group.
        for (int i = 0, start = 0; i <= rows.size(); i++) {
            if (i == rows.size() || !rows.get(i).startsWith(" ")) {
                Collections.sort(rows.subList(start, i));
                start = i + 1;
            }
        }
        return rows;
    }

    static String text(View row, int name, int size, int check) {
        // Gives "name size [x]" for a checked box and "name size [ ]" for an unchecked one, the
        // form the expected rows use.
        return ((TextView) row.findViewById(name)).getText() + " " + ((TextView) row.findViewById(size)).getText()
                + (((CheckBox) row.findViewById(check)).isChecked() ? " [x]" : " [ ]");
    }

    CaJunkCActivity scan() {
        ActivityController<CaJunkCActivity> controller = Robolectric.buildActivity(CaJunkCActivity.class);
        controllers.add(controller.setup());
        Intent started = shadowOf(app).getNextStartedService();
        // Setting up the activity queues a start of CacheLocalService; any other started services
        // ahead of it are skipped.
        while (!CacheLocalService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        for (Object c : controllers) {
            if (c instanceof ServiceController) { // already running: Android only hands it the new start
                ((ServiceController<?>) c).withIntent(started).startCommand(0, 2);
                started = null;
            }
        }
        if (started != null) {
            // On the test's first scan, the service is created from the intent the activity sent.
            controllers.add(Robolectric.buildService(CacheLocalService.class, started).create().startCommand(0, 1));
        }
        // Up to 300 rounds of 50 ms, about 15 seconds of real time; each round runs what the
        // workers posted to the main looper and then gives them time to work.
        for (int i = 0; i < 300 && !ScanProgressEvent.resultShown; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        assertTrue("scan done", ScanProgressEvent.resultShown);
        // Runs any work posted after the flag was set, before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    File file(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // The file holds size zero bytes, so its length is exactly size.
        out.write(new byte[size]);
        out.close();
        return f;
    }

    void clip(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
    }

    static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null target requires the field to be static.
        f.set(null, null);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers, including the clock shadow's sleep, need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
