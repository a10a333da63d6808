/*
 * Walks the app's start flow under Robolectric, from the services the application and splash start
 * to the splash waiting out the keyguard before opening the main screen. It goes on to the main
 * screen's entries and back handling, the tips dialog applying feature switches, and the quit
 * screen with and without a cached exit ad. setUp registers each test on the default EventBus and
 * tearDown unregisters it, so flags holds only EnabledFlag events posted during that test. The
 * helpers drain the shadow application's queues of started services and activities, and idle
 * advances the main looper's clock so that delayed posts run.
 */
package com.ixvovia.lonly.staer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AdCacheStore;
import app.core.AdManager;
import app.core.AdSyncManager;
import app.core.AdTestSupport;
import app.core.AppPrefs;
import app.core.EnabledFlag;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;
import com.ixvovia.lonly.staer.boost.CaPhoBoostActi;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.CacheSupportService;
import com.ixvovia.lonly.staer.common.view.TipsDialog;
import com.ixvovia.lonly.staer.desktp.CacheNotifiBgService;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.lock.CaLockStartActi;
import com.ixvovia.lonly.staer.setting.SetActivity;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;
    private final List<EnabledFlag> flags = new ArrayList<>();

    /**
     * With no thread mode given, the event is delivered on the posting thread, so flags is filled
     * before the posting call returns and can be read right after a click.
     */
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
     * Drains the started-service queue, so a second call returns only services started since the
     * first; J1 uses this to split the application's services from the splash's.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Drains until a match and returns null if none is found, so it serves both assertNotNull and
     * assertNull checks; intents queued after the match stay for the next call.
     */
    private Intent startedActivity(Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Advances the looper's clock by the given seconds and runs whatever falls due; this is how
     * the splash's and the quit screen's delayed steps are reached.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The splash reads the KeyguardManager, so setting the shadow's locked state changes what its
     * next check sees.
     */
    private void setKeyguardLocked(boolean locked) {
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(locked);
    }

    /**
     * Built with the launcher action and category, as a home screen would start it; setup() runs
     * through resume.
     */
    private GuideActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, GuideActivity.class.getName());
        return Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
    }

    /** J1: the Application and the splash start their services; the splash shows the version and opens the main screen. */
    @Test
    public void launcherStartsServicesShowsVersionAndOpensMain() {
        assertTrue(app instanceof CacheApplication);
        // The application is created before the test body, so its services are already queued;
        // draining them here leaves the later call with only the splash's services.
        List<String> appServices = startedServices();
        assertTrue(appServices.contains(CacheSupportService.class.getName()));
        assertTrue(appServices.contains(CacheNotifiBgService.class.getName()));

        GuideActivity guide = launch();
        assertEquals("1.0", ((TextView) guide.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.GONE, guide.findViewById(R.id.ll_private_policy_confirm).getVisibility());
        List<String> services = startedServices();
        assertTrue(services.contains(CacheSupportService.class.getName()));
        assertTrue(services.contains(CacheLocalService.class.getName()));

        // Five seconds covers the splash's delay before it opens the main screen; this fails if
        // that delay grows beyond five seconds.
        idle(5);
        assertNotNull(startedActivity(MainActivity.class));
        assertTrue(guide.isFinishing());
    }

    /** The splash waits while the keyguard is locked and goes on once it is gone. */
    @Test
    public void splashWaitsOutTheKeyguard() {
        setKeyguardLocked(true);
        GuideActivity guide = launch();
        // Ten seconds with the keyguard locked show that the splash keeps waiting rather than
        // giving up and moving on.
        idle(10);
        assertFalse(guide.isFinishing());
        assertNull(startedActivity(MainActivity.class));
        setKeyguardLocked(false);
        // Once the lock clears, three more seconds are enough for the splash's next check to open
        // the main screen.
        idle(3);
        assertTrue(guide.isFinishing());
        assertNotNull(startedActivity(MainActivity.class));
    }

    /**
     * Created and started only: MainActivity.onResume first reads the RAM figure through the ActivityManager under
     * its hidden service name (null here), so the figures, the tips dialog it shows and the banner refresh it posts
     * are never reached.
     */
    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).create().start().get();
    }

    /** J2: each entry opens its screen, and back leads to the quit screen. */
    @Test
    public void mainScreenEntriesOpenTheirScreens() {
        MainActivity main = openMain();
        int[] ids = {R.id.setting_entry, R.id.open_lock, R.id.scan_click_layout, R.id.tv_garbage_collection,
                R.id.main_opt_btn, R.id.tv_memory_boost, R.id.tv_software_manager};
        Class<?>[] screens = {SetActivity.class, CaLockStartActi.class, CaJunkCActivity.class, CaJunkCActivity.class,
                CaJunkCActivity.class, CaPhoBoostActi.class, UserApActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // Clearing the queue before each click keeps an earlier click's intent from satisfying
            // a later lookup; three of the ids lead to the same junk screen.
            shadowOf(app).clearNextStartedActivities();
            main.findViewById(ids[i]).performClick();
            assertNotNull(screens[i].getSimpleName(), startedActivity(screens[i]));
        }

        // Back does not only finish the main screen: it also opens the quit screen.
        main.onBackPressed();
        assertNotNull(startedActivity(QuitActivity.class));
        assertTrue(main.isFinishing());
    }

    /**
     * The tips dialog the main screen builds, shown as its onResume shows it, lists the user-set features still off;
     * apply turns on only the checked ones, and the next showing offers only what is still off. The lock tip is left
     * unchecked: applying it asks for the overlay permission, whose ROM check runs RomUtils' hidden (empty) command.
     */
    @Test
    public void tipsDialogAppliesOnlyCheckedItems() throws Exception {
        // The four configs set to "2" give the four listed items; fifth_config set to "1" keeps
        // the APK feature out of the list, and it is still off after apply.
        AppPrefs.prefs(app).edit().putString("third_config", "2").putString("overlay_config", "2")
                .putString("second_config", "2").putString("fourth_config", "2").putString("fifth_config", "1").apply();
        // The dialog is a private field, read by reflection so the test can show it the way
        // onResume would.
        Field field = MainActivity.class.getDeclaredField("tipsDialog");
        field.setAccessible(true);
        TipsDialog dialog = (TipsDialog) field.get(openMain());
        dialog.showTips();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.lv_tips_content);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The wrapped adapter counts items only; the ListView's adapter also holds the footer,
        // whose bt_apply sits at the last position.
        assertEquals(4, adapter.getWrappedAdapter().getCount());
        // items: unlock, lock, shortcut, notification; uncheck the lock
        View lock = adapter.getView(1, null, list);
        // Index 1 is confirmed as the lock item by its title before the click unchecks it.
        assertEquals(app.getString(R.string.setting_lock_title), ((TextView) lock.findViewById(R.id.title)).getText().toString());
        lock.findViewById(R.id.cb_selected).performClick();

        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.findViewById(R.id.bt_apply).performClick();
        assertTrue(AppPrefs.isUnlockCleanEnabled(app));
        assertFalse(AppPrefs.isChargeLockEnabled(app));
        assertTrue(AppPrefs.isShortcutEnabled(app));
        // Turning the shortcut on pins a shortcut whose id is "main".
        assertEquals("main", app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        assertTrue(AppPrefs.isToolbarNotificationEnabled(app));
        assertFalse(AppPrefs.isApkCleanEnabled(app));
        // Apply posts exactly one EnabledFlag, and it carries true.
        assertEquals(1, flags.size());
        assertTrue(flags.get(0).getEnabled());
        assertFalse(dialog.isShowing());

        // The second showing rebuilds the list from stored state, so only the lock item, still
        // off, remains, now at index 0 of the same adapter.
        dialog.showTips();
        assertTrue(dialog.isShowing());
        assertEquals(1, adapter.getWrappedAdapter().getCount());
        assertEquals(app.getString(R.string.setting_lock_title),
                ((TextView) adapter.getView(0, null, list).findViewById(R.id.title)).getText().toString());
    }

    /** Created and resumed, before the looper runs its first frame. */
    private static <T extends Activity> T resumed(Class<T> cls) {
        // postCreate and resume run but visible() does not, so no frame is drawn; a quit screen
        // with no ad is already finishing when this returns.
        return Robolectric.buildActivity(cls).create().start().postCreate(null).resume().get();
    }

    /** J3: without an exit ad the quit screen leaves at once; with one, back returns to the main screen, else it leaves when its progress is full. */
    @Test
    public void quitScreenButtons() throws Exception {
        // Clearing the ad state first makes the first quit screen find no exit ad.
        AdTestSupport.resetAds();
        assertTrue(resumed(QuitActivity.class).isFinishing());

        // A local config server serves one ad entry for placement 1001; the sync stores it in the
        // ad cache, and finally stops the server even if the wait fails.
        AdConfigServer server = AdConfigServer.start("{\"ads\":{\"1001\":[{\"network\":11,\"format\":1,\"id\":\"ca-app-pub-100/1001\"}]}}", "US");
        try {
            AdTestSupport.pointAt(app, server.getAddress());
            AdSyncManager.getInstance(app, "CacheApplication").sync();
            // Waits for the sync to fill the cache for 1001 before the server is stopped.
            AdTestSupport.idleUntil(() -> !AdCacheStore.getInstance().getAdItems(1001).isEmpty());
        } finally {
            server.stop();
        }
        final AdManager ads = new AdManager(app);
        CacheAdService.prefetchAd(1001);
        // getBestAd returning non-null means the prefetched ad is loaded, so the quit screen will
        // find one to show.
        AdTestSupport.idleUntil(() -> ads.getBestAd(1001) != null);
        QuitActivity quit = resumed(QuitActivity.class);
        assertFalse(quit.isFinishing());
        // A child in ad_container confirms that the ad view was added.
        assertTrue(((ViewGroup) quit.findViewById(R.id.ad_container)).getChildCount() > 0);
        quit.findViewById(R.id.cancel).performClick();
        assertNotNull(startedActivity(MainActivity.class));
        assertTrue(quit.isFinishing());

        // The wait is repeated so that the second quit screen also finds an ad ready.
        AdTestSupport.idleUntil(() -> ads.getBestAd(1001) != null);
        QuitActivity leaving = resumed(QuitActivity.class);
        assertFalse(leaving.isFinishing());
        // With no tap, five seconds let the progress fill; the screen then finishes without
        // opening the main screen.
        idle(5);
        assertTrue(leaving.isFinishing());
        assertNull(startedActivity(MainActivity.class));
    }
}
