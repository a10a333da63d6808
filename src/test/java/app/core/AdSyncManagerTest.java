/*
 * Drives the app's start-up ad sync against a local config server and checks what later screens
 * read back. The first test starts a server serving CONFIG, points the app's preferences at it and
 * runs CacheApplication.onCreate. It then waits on the main looper and on background threads until
 * ad units and a location are stored, and reads each synced value through its own getter. The
 * second test points the app at a stopped server's address and follows splash to main screen,
 * counting no-fill logs. setUp clears process-wide ad state first, since both tests share one
 * Application and its statics.
 */
package app.core;

import static app.core.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.main.AdSwitchHelper;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.GuideActivity;
import com.ixvovia.lonly.staer.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import standin.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdSyncManagerTest {
    /**
     * Slot 1 gets two units: the first with id 100_1, the second with network 11 and no id, which
     * the stored unit gets as AdConfig.firstValue. The other keys feed the switches, the refresh
     * and preload intervals, the token and the adsparser stats checked after the sync.
     */
    private static final String CONFIG = "{\"ads\":{\"1\":[{\"network\":2,\"format\":3,\"id\":\"100_1\"},"
            + "{\"network\":11,\"format\":1}]},"
            + "\"refresh\":{\"1\":45},\"exit_ad_config\":\"1\",\"second_config\":\"2\",\"token\":\"1,2\","
            + "\"finish_ad_switch\":1,\"preload_interval\":3600,\"adsparser\":{\"isinstart\":0}}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdTestSupport.resetAds();
    }

    /** J16: started with the server's address, the Application reports the device and syncs; the next screens read what it stored. */
    @Test
    public void applicationStartStoresSyncedUnitsSwitchesAndCountry() throws Exception {
        AdConfigServer server = AdConfigServer.start(CONFIG, "DE");
        try {
            AdTestSupport.pointAt(app, server.getAddress());
            ((CacheApplication) app).onCreate();
            // One second of main-looper time lets the start-up's posted work run. The network part
            // runs on other threads, so idleUntil then alternates looping and sleeping until both
            // slot 1's units and a raw location are present.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleUntil(() -> !AdCacheStore.getInstance().getAdItems(1).isEmpty()
                    && !new LocationInfoBean(app).getRawLocation().isEmpty());

            List<String> reports = server.getReports();
            // Exactly one device report reaches the server, and it carries the app's cache key.
            assertEquals(1, reports.size());
            assertTrue(reports.get(0).contains(AppPrefs.getCacheKey(app)));
        } finally {
            server.stop();
        }
        // These reads come after the server has stopped, so they show values already persisted
        // rather than live answers.
        assertEquals("DE", new LocationInfoBean(app).getLocation());
        List<AdSlotKey> units = AdLoader.loadAdUnits(1);
        assertEquals(2, units.size());
        assertEquals("100_1", units.get(0).getUnitId());
        assertEquals(11, units.get(1).getNetwork());
        assertEquals(AdConfig.firstValue, units.get(1).getUnitId());
        assertTrue(AdSwitchHelper.isExitAdEnabled(app));
        assertTrue(AdSwitchHelper.isFinishAdEnabled(app));
        assertEquals(2, AdSwitchHelper.getShortcutMode(app));
        assertFalse(AdSwitchHelper.isApkCleanEnabled(app));
        assertEquals(45, AppPrefs.getRefreshInterval(app, 1));
        assertEquals(3600, AppPrefs.getPreloadInterval(app));
        assertEquals("1,2", AppPrefs.getToken(app));
        assertEquals(0, new StatsLogger("adsparser").getInt("isinstart", 1));
    }

    /** With the server down the app starts all the same: no units are synced, the splash leads on and the main screen's ad slots find no ad. */
    @Test
    public void serverDownAppStartsAndShowsNoAd() throws Exception {
        AdConfigServer down = AdConfigServer.start(CONFIG, "DE");
        // Starting then stopping a server gives an address where nothing answers any more, so the
        // sync's request fails.
        down.stop();
        AdTestSupport.pointAt(app, down.getAddress());
        ((CacheApplication) app).onCreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertTrue(AdCacheStore.getInstance().getAdItems(1).isEmpty());
        // no synced units: the slot falls back to RequestBuilder's
        assertEquals(RequestBuilder.buildRequests(1).size(), AdLoader.loadAdUnits(1).size());

        GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ShadowLog.clear();
        // created and started only (its onResume reads the ActivityManager under a hidden name): the main screen
        // loads its banner (1) and exit ad (1001), and both slots run out of units
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().start().get();
        idleUntil(() -> AdTestSupport.noFills() >= 2);
        assertFalse(main.isFinishing());
    }
}
