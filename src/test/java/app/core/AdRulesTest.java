/*
 * Checks single ad rules in isolation. Each test stores units for its own slot straight into
 * AdCacheStore, bypassing sync, then drives CacheAdService and reads the outcome through AdManager
 * and the container it filled. Time moves only through the main looper's idleFor, which in the
 * instrumented packages also moves the ad code's clock, so rest periods, refresh intervals and
 * cooldowns are tested by idling past them. Separate slot numbers per test keep one test's ads out
 * of another's checks.
 */
package app.core;

import static app.core.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The rules the ad flow rests on, through what the screens call (CacheAdService) over the synced units.
 * The ad code's clock (System.currentTimeMillis) follows the test's looper clock where instrumented.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.core", "com.ixvovia.lonly.staer.ads"})
public class AdRulesTest {
    // Unit templates whose %d is filled with the slot number, so each unit id differs per slot:
    // network 11 in format 1, and network 2 in format 3.
    private static final String ADMOB = "{\"network\":11,\"format\":1,\"id\":\"ca-app-pub-100/%d\"}";
    private static final String FACEBOOK = "{\"network\":2,\"format\":3,\"id\":\"100_%d\"}";

    private Application app;
    private AdManager ads;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdTestSupport.resetAds();
        ads = new AdManager(app);
        // as on a device, the clock is far from 0, where AdThrottle's "never" (-1) would still be cooling down
        idle(Duration.ofHours(1));
    }

    // Builds the JSON the store takes, one key per slot mapped to the unit array; e.g. units(20,
    // a, b) stores {"20":[a,b]}.
    private void units(int slot, String... units) throws Exception {
        AdCacheStore.getInstance().store(new JSONObject("{\"" + slot + "\":[" + String.join(",", units) + "]}"));
    }

    // Shows through the service into a fresh, unattached container and waits until a view is
    // added, so the caller gets the container once the first load has filled it.
    private FrameLayout showWhenLoaded(int slot) throws Exception {
        FrameLayout container = new FrameLayout(app);
        CacheAdService.showAdInContainer(slot, container);
        idleUntil(() -> container.getChildCount() > 0);
        return container;
    }

    private void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** A slot tries its units in order: a failed load, a network without provider and a unit without id each pass on to the next; the first that fills is shown. */
    @Test
    public void unitsAreTriedInOrderUntilOneFills() throws Exception {
        // Five units, tried in order: the placeholder id fails to load, network 15 has no provider
        // and the third has no id, so the FACEBOOK unit is the first to fill. Its native view's
        // title reads "Ad", and the ADMOB unit is never reached.
        units(20, "{\"network\":11,\"format\":1,\"id\":\"YOUR_ADMOB_AD_UNIT_ID\"}", "{\"network\":15,\"format\":3}",
                "{\"network\":11,\"format\":1}", String.format(FACEBOOK, 20), String.format(ADMOB, 20));
        View shown = showWhenLoaded(20).getChildAt(0);
        assertEquals("Ad", ((TextView) shown.findViewById(R.id.ad_native_title)).getText().toString());
    }

    /** A shown ad gives way to a fresh one, but a Facebook unit is not asked again within 15 s of its last load. */
    @Test
    public void shownAdGivesWayToFreshOneAfterTheUnitsRest() throws Exception {
        units(21, String.format(FACEBOOK, 21));
        showWhenLoaded(21);
        CachedAd first = ads.getBestAd(21);
        assertTrue(first.getLastShownTime() > 0);
        // the refill after the show finds the only unit resting
        idleUntil(() -> AdTestSupport.noFills() == 1);
        assertSame(first, ads.getBestAd(21));

        // 16 s passes the 15 s rest, so this prefetch loads a fresh ad that displaces the shown
        // one.
        idle(Duration.ofSeconds(16));
        CacheAdService.prefetchAd(21);
        idleUntil(() -> ads.getBestAd(21) != first);
        assertTrue(ads.getBestAd(21).isNeverShown());
    }

    /** A banner on show stays until the slot's synced refresh interval is over, then the next loaded one takes its place. */
    @Test
    public void bannerRefreshesOnlyAfterItsInterval() throws Exception {
        // Refresh interval 60 for slot 22, counted in seconds as the idles below show: at 30 s the
        // banner stays, and at 30 + 31 = 61 s it is replaced.
        AppPrefs.prefs(app).edit().putLong(AppPrefs.REFRESH_PREFIX + 22, 60).commit();
        units(22, String.format(ADMOB, 22));
        FrameLayout container = new FrameLayout(app);
        CacheAdService.showBannerAd(22, container);
        idleUntil(() -> container.getChildCount() > 0);
        View first = container.getChildAt(0);
        // Waits for the refill that follows the show, so a never-shown banner is ready to swap in.
        idleUntil(() -> ads.getBestAd(22).isNeverShown());

        idle(Duration.ofSeconds(30));
        // Returns true even though nothing changes, because the banner on show is kept until its
        // 60 s are over.
        assertTrue(CacheAdService.showBannerAd(22, container));
        assertEquals(1, container.getChildCount());
        assertSame(first, container.getChildAt(0));

        idle(Duration.ofSeconds(31));
        assertTrue(CacheAdService.showBannerAd(22, container));
        // The swap lands only after the looper runs, which is why 2 more seconds pass before the
        // check.
        idle(Duration.ofSeconds(2));
        assertEquals(1, container.getChildCount());
        assertNotSame(first, container.getChildAt(0));
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    /** After Facebook answered "too frequent" its units rest for 30 minutes: the slot's next unit is shown instead. */
    @Test
    public void facebookCooldownPassesToTheNextUnit() throws Exception {
        // Starts the cooldown at the current clock, so slot 23's FACEBOOK unit is skipped and its
        // ADMOB unit fills.
        AdThrottle.recordCooldown(app);
        units(23, String.format(FACEBOOK, 23), String.format(ADMOB, 23));
        assertTrue(showWhenLoaded(23).getChildAt(0) instanceof AdView);

        // 31 minutes passes the 30-minute rest, so slot 24's only unit, the FACEBOOK one, loads
        // again.
        idle(Duration.ofMinutes(31));
        units(24, String.format(FACEBOOK, 24));
        View shown = showWhenLoaded(24).getChildAt(0);
        assertEquals("Ad", ((TextView) shown.findViewById(R.id.ad_native_title)).getText().toString());
    }

    /** A unit in a format its network's provider cannot show is not loaded: the slot goes on to its next unit, else has none. */
    @Test
    public void unitInAFormatItsNetworkCannotShowPassesOn() throws Exception {
        // Slot 10's first unit pairs network 2 with format 4, which its provider cannot show, so
        // the network-11 unit is loaded instead. Slot 11 holds only such a unit and ends with one
        // no-fill and no best ad.
        units(10, "{\"network\":2,\"format\":4,\"id\":\"100_10\"}", "{\"network\":11,\"format\":4,\"id\":\"ca-app-pub-100/10\"}");
        CacheAdService.prefetchAd(10);
        idleUntil(() -> ads.getBestAd(10) != null);
        assertEquals(11, ads.getBestAd(10).getKey().getNetwork());

        units(11, "{\"network\":2,\"format\":4,\"id\":\"100_11\"}");
        CacheAdService.prefetchAd(11);
        idleUntil(() -> AdTestSupport.noFills() == 1);
        assertNull(ads.getBestAd(11));
    }
}
