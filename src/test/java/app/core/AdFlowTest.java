/*
 * Drives the ad path end to end under Robolectric. A local config server serves UNITS, a sync
 * stores them, and the test walks the splash, main and quit screens, asserting at each step which
 * ad was loaded, shown or placed. The server only has to live through the sync, so it is stopped
 * once slot 10's units are stored, and AdManager loads from that store afterwards. setUp's
 * resetAds keeps ads left from other tests from meeting the waits early.
 */
package app.core;

import static app.core.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.main.GuideActivity;
import com.ixvovia.lonly.staer.main.MainActivity;
import com.ixvovia.lonly.staer.main.QuitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    /**
     * Three slots, each with one network-11 unit: slots 1 and 1001 in format 1, slot 10 in format
     * 4, each id ending in its slot number.
     */
    static final String UNITS = "{\"ads\":{"
            + "\"1\":[{\"network\":11,\"format\":1,\"id\":\"ca-app-pub-100/1\"}],"
            + "\"1001\":[{\"network\":11,\"format\":1,\"id\":\"ca-app-pub-100/1001\"}],"
            + "\"10\":[{\"network\":11,\"format\":4,\"id\":\"ca-app-pub-100/10\"}]}}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdTestSupport.resetAds();
    }

    /**
     * J15: with units synced for slots 10, 1 and 1001, the splash's interstitial opens and closes and leads on to the
     * main screen, which loads its banner (1) and exit (1001) ads; back from it, the quit screen shows a loaded banner
     * (a never-shown AdMob banner of either slot serves both: AdManager's fill-first rule).
     * The main screen is only created and started: its onResume, which would show banner 1, first reads the RAM figure
     * through the ActivityManager under its hidden service name (null here).
     */
    @Test
    public void splashInterstitialLeadsToMainWhoseBannerTheQuitScreenShows() throws Exception {
        AdConfigServer server = AdConfigServer.start(UNITS, "US");
        try {
            AdTestSupport.pointAt(app, server.getAddress());
            // The wait is on the store rather than on the return of sync; finally stops the server
            // even when the wait fails.
            AdSyncManager.getInstance(app, "CacheApplication").sync();
            idleUntil(() -> !AdCacheStore.getInstance().getAdItems(10).isEmpty());
        } finally {
            server.stop();
        }

        // setup() takes the splash through create, start, postCreate, resume and visible, so it
        // runs its ad logic as on a device.
        final GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        final AdManager ads = new AdManager(app);
        // This separate AdManager sees the ad the splash shows, as the lastShownTime check below
        // relies on, so ad state is shared across instances.
        idleUntil(() -> ads.getBestAd(10) != null);
        CachedAd interstitial = ads.getBestAd(10);
        // UNITS gives slot 10 format 4, so this confirms that the synced unit is the one loaded.
        assertEquals(4, interstitial.getKey().getFormat());
        // Two seconds of looper time let the splash show the interstitial and let it close; only
        // then does the splash finish and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // opened (shown, AdManager.onAdFinished) and then closed, whose listener leads on
        assertTrue(interstitial.getLastShownTime() > 0);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash started is handed on, so MainActivity receives whatever extras the
        // splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().start().get();
        idleUntil(() -> ads.getBestAd(1) != null && ads.getBestAd(1001) != null);
        assertEquals(1, ads.getBestAd(1).getKey().getFormat());
        // Back on the main screen starts the quit screen, read here from the shadow's started
        // intents.
        main.onBackPressed();
        Intent quit = shadowOf(main).getNextStartedActivity();
        assertEquals(QuitActivity.class.getName(), quit.getComponent().getClassName());
        // resumed, before the looper runs the frame in which its progress ends and it leaves
        QuitActivity exit = Robolectric.buildActivity(QuitActivity.class, quit).create().start().postCreate(null).resume().get();
        assertFalse(exit.isFinishing());
        // A first child of type AdView shows that a loaded banner from slot 1 or slot 1001 was
        // placed.
        ViewGroup banner = (ViewGroup) exit.findViewById(R.id.ad_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
