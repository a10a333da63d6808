package com.ixvovia.lonly.staer.softwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tabsListTheirOwnAppsAndUninstallAsksForThatPackage() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
        String self = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();

        // opened as the main screen opens it
        Intent start = new Intent(app, UserApActivity.class).putExtra("", "");
        UserApActivity activity = Robolectric.buildActivity(UserApActivity.class, start).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ListView list = (ListView) activity.findViewById(R.id.user_listview);
        assertEquals(new HashSet<String>(Arrays.asList("Notes", self)), new HashSet<String>(names(list)));
        activity.findViewById(R.id.system_app).performClick();
        assertEquals(Arrays.asList("Dialer"), names(list));
        activity.findViewById(R.id.user_app).performClick();

        ShadowApplication shadowApp = shadowOf(app);
        while (shadowApp.getNextStartedActivity() != null) {
        }
        int notes = names(list).indexOf("Notes");
        list.getAdapter().getView(notes, null, list).findViewById(R.id.riple_uninstall).performClick();
        assertEquals("com.example.notes", shadowApp.getNextStartedActivity().getData().toString());

        // back from the main screen's entry goes to the main screen
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
