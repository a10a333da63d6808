/*
 * Exercises the overlay-permission paths that run under Robolectric. One test clicks the settings
 * screen's lock switch and records where the request stops. The other sets the overlay AppOp mode
 * through the shadow AppOpsManager, then checks the ROM helpers' answers and the intent or toast
 * their open steps produce.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.setting.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * J14 as the settings screen's lock switch asks for it: the switch stores its state, then the helper's
     * first step, RomUtils' ROM probe, runs its hidden (empty) shell command, which Runtime.exec refuses with
     * IllegalArgumentException; RomUtils catches only IOException, so the request ends there, before any
     * dialog or settings screen.
     */
    @Test
    public void lockSwitchStoresItsStateThenTheRequestStopsInTheRomProbe() {
        // Overlays are reported as not allowed, so the click takes the request path.
        ShadowSettings.setCanDrawOverlays(false);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Drains the activities started during setup, so the later null check sees only what the
        // click itself starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> settings.findViewById(R.id.img_off_on).performClick());
        assertEquals("Empty command", refused.getMessage());
        assertTrue(Arrays.toString(refused.getStackTrace()).contains("RomUtils.execShellCommand"));
        assertTrue(AppPrefs.isChargeLockEnabled(app));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Calling hasPermission directly throws the same exception type, showing the ROM probe
        // runs before any permission check.
        assertThrows(IllegalArgumentException.class, () -> OverlayPermissionHelper.getInstance().hasPermission(settings));
    }

    /**
     * The helpers for the ROMs RomUtils names (system property / other brands, below Android M): the check
     * follows the app's overlay AppOp; the open step starts the app's details screen, or tells the user
     * with a toast when no settings screen answers.
     */
    @Test
    public void romHelpersCheckTheAppOpAndOpenTheAppDetails() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        String failed = app.getString(R.string.permission_float_settting_failed);
        // The same uid and package the helpers query; MODE_ALLOWED followed by MODE_IGNORED shows
        // each helper follows the AppOp's mode.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue(BackgroundPermissionHelper.isBackgroundAllowed(app));
        shadowOf(ops).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertFalse(OtherRomPermissionHelper.isPermissionAllowed(app));

        // With activity checks off, startActivity records the intent even though no activity would
        // answer it.
        shadowOf(app).checkActivities(false);
        BackgroundPermissionHelper.openBackgroundSettings(app);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        // The flag is required because the helper starts an activity from the Application context
        // rather than from an activity.
        assertTrue((details.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowToast.reset();
        // With checks on, the settings intent resolves to nothing, so the helper's failure path
        // shows the toast.
        shadowOf(app).checkActivities(true);
        OtherRomPermissionHelper.openPermissionSettings(app);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }
}
