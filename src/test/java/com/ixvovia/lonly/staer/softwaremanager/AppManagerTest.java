/*
 * Tests the app manager screen, which loads installed packages off the main thread behind a
 * loading dialog and lists them under a user tab or a system tab. install registers a package with
 * the shadow PackageManager, and names reads each row's label back through the adapter. awaitLoad
 * drives the main looper until the newest dialog closes. One test restarts the screen mid-load and
 * reloads after an uninstall to check that the list stays consistent. The other checks tab
 * filtering and that uninstall and back start the expected intents.
 */
package com.ixvovia.lonly.staer.softwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * flags decides the tab: 0 lists the package under user apps, FLAG_SYSTEM under system apps;
     * nonLocalizedLabel is the label read back.
     */
    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Passing a null convertView inflates each row afresh, so the names come from the adapter's
     * data, not from rows the ListView laid out.
     */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    /** Runs the main looper until the loading dialog is gone, then the list's refresh. */
    private static void awaitLoad() throws InterruptedException {
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Restarted while loading, the screen keeps its one load and dialog; a reload changes the list on the main thread only. */
    @Test
    public void restartDuringALoadAndAReloadKeepTheListConsistent() throws Exception {
        install("com.example.notes", "Notes", 0);
        // Created and started but not resumed, so the first load is under way when the restart
        // comes.
        ActivityController<UserApActivity> screen = Robolectric.buildActivity(UserApActivity.class).create().start();
        // restarted before the first load's end (message 1) has run on the main looper
        screen.stop().start().resume().visible();
        awaitLoad();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        ListView list = (ListView) screen.get().findViewById(R.id.user_listview);
        // The two rows are Notes and the app itself, which the shadow package manager also lists.
        assertEquals(2, list.getCount());

        // back from uninstalling Notes: a touch while the reload ends lays the list out against its last notified count
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
        screen.stop().start();
        Handler handler = ReflectionHelpers.getField(screen.get(), "handler");
        // Waiting for message 1 means the reload's end is queued but has not yet run, which is
        // when the touch has to land.
        for (int i = 0; i < 500 && !handler.hasMessages(1); i++) {
            Thread.sleep(10);
        }
        // The touch-mode change makes the list lay out at that moment. ListView checks its item
        // count against the adapter's, so data changed off the main thread without a notify would
        // fail here.
        list.onTouchModeChanged(true);
        awaitLoad();
        // After the reload only the app itself remains.
        assertEquals(1, list.getCount());
    }

    @Test
    public void tabsListTheirOwnAppsAndUninstallAsksForThatPackage() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
        // The app's own label is expected among the user apps.
        String self = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();

        // opened as the main screen opens it
        Intent start = new Intent(app, UserApActivity.class).putExtra("", "");
        UserApActivity activity = Robolectric.buildActivity(UserApActivity.class, start).setup().get();
        awaitLoad();

        ListView list = (ListView) activity.findViewById(R.id.user_listview);
        // Sets compare without order, so the list's sorting does not matter here.
        assertEquals(new HashSet<String>(Arrays.asList("Notes", self)), new HashSet<String>(names(list)));
        activity.findViewById(R.id.system_app).performClick();
        assertEquals(Arrays.asList("Dialer"), names(list));
        activity.findViewById(R.id.user_app).performClick();

        ShadowApplication shadowApp = shadowOf(app);
        // Drains every activity started so far, so that the next read is the uninstall's intent.
        while (shadowApp.getNextStartedActivity() != null) {
        }
        int notes = names(list).indexOf("Notes");
        list.getAdapter().getView(notes, null, list).findViewById(R.id.riple_uninstall).performClick();
        // The uninstall intent's data reads back as the bare package name.
        assertEquals("com.example.notes", shadowApp.getNextStartedActivity().getData().toString());

        // back from the main screen's entry goes to the main screen
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
