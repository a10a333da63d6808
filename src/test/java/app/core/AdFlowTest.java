package app.core;

import static app.core.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.main.GuideActivity;
import com.ixvovia.lonly.staer.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import standin.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    static final String UNITS_FOR_1_AND_10 = "{\"ads\":{"
            + "\"1\":[{\"network\":11,\"format\":1,\"id\":\"ca-app-pub-100/1\"}],"
            + "\"10\":[{\"network\":11,\"format\":4,\"id\":\"ca-app-pub-100/10\"}]}}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AdTestSupport.resetAds();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
    }

    /** J15: with units synced for slots 1 and 10, the splash's interstitial opens and closes and leads on to the main screen, whose banner container holds the ad. */
    @Test
    public void splashInterstitialLeadsToMainScreenWithBanner() throws Exception {
        AdConfigServer server = AdConfigServer.start(UNITS_FOR_1_AND_10, "US");
        try {
            AdTestSupport.pointAt(app, server.getAddress());
            AdSyncManager.getInstance(app, "CacheApplication").sync();
            idleUntil(() -> !AdCacheStore.getInstance().getAdItems(10).isEmpty());
        } finally {
            server.stop();
        }

        final GuideActivity splash = Robolectric.buildActivity(GuideActivity.class).setup().get();
        final AdManager ads = new AdManager(app);
        idleUntil(() -> ads.getBestAd(10) != null);
        AdItem2 interstitial = ads.getBestAd(10);
        assertEquals(4, interstitial.getKey().getFormat());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // opened (shown, AdManager.onAdFinished) and then closed, whose listener leads on
        assertTrue(interstitial.getLastShownTime() > 0);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewGroup banner = (ViewGroup) main.findViewById(R.id.advertisement);
        idleUntil(() -> banner.getChildCount() > 0);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
