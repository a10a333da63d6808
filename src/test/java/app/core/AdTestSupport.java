/*
 * Gives the ad tests a fresh start and a way to wait. Static ad state is swapped out by reflection
 * on private fields, and the server address goes into the app's preferences. Waits alternate
 * main-looper idling with short sleeps so results from background threads can land. resetAds
 * belongs before each test, since those statics outlive a single test.
 */
package app.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.ixvovia.lonly.staer.ads.internal.service.CacheAdService;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the ad tests share: a clean ad state, the app pointed at the stand-in server, and waiting for background work. */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    /** The ad cache and the screens' AdManager live as long as the process, i.e. across tests: start each test without them. */
    public static void resetAds() throws Exception {
        set(AdManager.class, "cache", new AdItemCache());
        set(CacheAdService.class, "adManager", null);
        ((SparseArray<?>) field(CacheAdService.class, "refreshThrottles").get(null)).clear();
    }

    /** Points the app's server address setting at the stand-in server, as a run on this machine does. */
    public static void pointAt(Context app, String address) {
        // commit rather than apply, so the address is written before onCreate reads it.
        AppPrefs.prefs(app).edit().putString(AdSyncManager.PREF_SERVER_ADDRESS, address).commit();
    }

    /** Runs the main looper while background threads work, until done holds (at most ten seconds). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one already met costs no looping; the
        // final check turns a timeout into a failed assertion.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** How often AdManager logged that a slot ran out of units (Constants.NO_FILL). */
    public static int noFills() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdStats.class.getSimpleName())) {
            // Matches by prefix on messages under the AdStats tag only; clearing ShadowLog
            // beforehand limits the count to one phase of a test.
            if (item.msg.startsWith(Constants.NO_FILL)) {
                count++;
            }
        }
        return count;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        field(owner, name).set(null, value);
    }
}
