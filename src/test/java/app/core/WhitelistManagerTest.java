/*
 * Tests WhitelistManager as CacheLocalService creates it. The manager registers with EventBus,
 * allows system packages by default, and acts on ValueHolder (keep) and TextItem (stop) events by
 * writing state 1 or 2 to the userigorelist table. setUp clears the manager and DatabaseManager
 * singletons and installs one user package and one system package. settle polls because the event
 * handlers write asynchronously.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.util.DatabaseManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WhitelistManagerTest {
    /**
     * GAME has no flags and VENDOR is flagged as a system app, so VENDOR starts allowed and GAME
     * does not.
     */
    static final String GAME = "com.example.game", VENDOR = "com.example.vendor";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CacheLocalService> service;

    @Before
    public void setUp() {
        // both are process-wide singletons: a whitelist left by an earlier test (a local service not destroyed,
        // the junk scanner's lookup) keeps that test's context, database and system apps, and its registration
        WhitelistManager left = ReflectionHelpers.getStaticField(WhitelistManager.class, "instance");
        if (left != null) {
            left.unregister();
        }
        // Clearing DatabaseManager makes the next getInstance build a fresh one, with this test's
        // context and an empty database map.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        install(GAME, 0);
        install(VENDOR, ApplicationInfo.FLAG_SYSTEM);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** J7: the local service creates and registers the whitelist; the hidden database name opens no database, so the user's choices stay unstored. */
    @Test
    public void serviceRegistersTheWhitelist() {
        service = Robolectric.buildService(CacheLocalService.class).create();
        WhitelistManager manager = WhitelistManager.getInstance(app);
        assertTrue(EventBus.getDefault().isRegistered(manager));
        assertTrue(manager.getAllowedPackages().contains(VENDOR));
        assertFalse(manager.getAllowedPackages().contains(GAME));

        EventBus.getDefault().post(new ValueHolder(GAME));
        // settle returns quietly on timeout; here the condition is expected never to hold, so the
        // wait runs its full two seconds before the assertion.
        settle(() -> manager.getAllowedPackages().contains(GAME));
        assertFalse(manager.getAllowedPackages().contains(GAME));

        // Destroying here and nulling the field keeps tearDown from destroying the service a
        // second time.
        service.destroy();
        service = null;
        assertFalse(EventBus.getDefault().isRegistered(manager));
    }

    /**
     * With a database under the hidden name (the fixture stands in for the schema its hidden SQL makes), the
     * user's keep (ValueHolder) and stop (TextItem) reach it through the given SQL and decide what is whitelisted.
     */
    @Test
    public void keepAndStopReachTheDatabase() {
        // An in-memory database with the table and columns the state query reads.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table userigorelist(pkgname text primary key, state integer)");
        // Puts the fixture into DatabaseManager's map of open databases before the service starts,
        // so the whitelist's SQL runs against it instead of a database of its own.
        Map<String, SQLiteDatabase> databases = ReflectionHelpers.getField(DatabaseManager.getInstance(app), "databases");
        databases.put("", db);
        service = Robolectric.buildService(CacheLocalService.class).create();
        WhitelistManager manager = WhitelistManager.getInstance(app);

        EventBus.getDefault().post(new ValueHolder(GAME));
        settle(() -> state(db, GAME) == 1);
        // State 1 marks a kept package, which then joins the allowed set.
        assertEquals(1, state(db, GAME));
        assertTrue(manager.getAllowedPackages().contains(GAME));

        EventBus.getDefault().post(new TextItem(GAME));
        EventBus.getDefault().post(new TextItem(VENDOR));
        // each event runs on its own thread: wait for both, not just the first
        settle(() -> state(db, GAME) == 2 && state(db, VENDOR) == 2);
        // After a stop the state is 2: GAME stays recorded as stopped, and VENDOR leaves the
        // allowed set even though it is a system app.
        assertEquals(2, state(db, GAME));
        assertFalse(manager.getAllowedPackages().contains(VENDOR));
    }

    static int state(SQLiteDatabase db, String pkg) {
        Cursor cursor = db.rawQuery("select state from userigorelist where pkgname=?", new String[] {pkg});
        try {
            // Returns 0 when no row exists, so a package never seen reads as neither kept nor
            // stopped.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** Gives the whitelist's async handlers up to two seconds to bring about done. */
    static void settle(BooleanSupplier done) {
        // 100 rounds of 20 ms each; nothing is asserted here, so callers check the outcome
        // afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
