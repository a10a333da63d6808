package com.ixvovia.lonly.staer.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.SizeFormatter;
import com.ixvovia.lonly.staer.main.CacheApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.DeviceActivityManager.class)
public class PhoneBoostTest {

    /** The device's ActivityManager: each pid's PSS, and a record of every package stopped. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        static final List<String> killed = new CopyOnWriteArrayList<>();
        static final Map<Integer, Integer> pssKb = new HashMap<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                infos[i].dalvikPss = kb == null ? 0 : kb;
            }
            return infos;
        }
    }

    static final String MAIL = "com.example.mail", GAME = "com.example.game", NEWS = "com.example.news";
    static final String SYSTEM_APP = "com.example.vendor";

    private final List<Object> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        DeviceActivityManager.killed.clear();
        DeviceActivityManager.pssKb.clear();
        Application app = RuntimeEnvironment.getApplication();
        install(app, MAIL, "Mail", 10101, 0);
        install(app, GAME, "Game", 10201, 0);
        install(app, NEWS, "News", 10301, 0);
        install(app, SYSTEM_APP, "Vendor", 1000, ApplicationInfo.FLAG_SYSTEM);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(process(101, MAIL, 10101, 30 * 1024, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        processes.add(process(102, MAIL + ":sync", 10101, 10 * 1024, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
        processes.add(process(201, GAME, 10201, 80 * 1024, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        processes.add(process(301, NEWS, 10301, 20 * 1024, ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE));
        processes.add(process(401, SYSTEM_APP, 1000, 50 * 1024, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED));
        processes.add(process(501, app.getPackageName(), 10501, 40 * 1024, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND));
        processes.get(1).pkgList = new String[] {MAIL};
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    @After
    public void tearDown() {
        for (Object c : controllers) {
            if (c instanceof ActivityController) {
                ((ActivityController<?>) c).pause().stop().destroy();
            } else {
                ((ServiceController<?>) c).destroy();
            }
        }
    }

    /** J6: the running apps listed with their memory; one unchecked; boost stops exactly the others. */
    @Test
    public void boostStopsExactlyTheCheckedApps() {
        CaPhoBoostActi activity = openBoostScreen();
        ListView list = (ListView) activity.findViewById(R.id.swipProcessList);
        assertEquals(Arrays.asList("Game 80.0", "Mail 40.0", "News 20.0"), rows(list));

        rowView(list, GAME).findViewById(R.id.check_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TextView freed = (TextView) activity.findViewById(R.id.memory_size_text);
        assertEquals(SizeFormatter.formatSize((40 + 20) * 1024 * 1024), freed.getText().toString());

        ShadowChoreographer.setPaused(true); // the rocket stays in flight
        activity.findViewById(R.id.speedupBoost).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(2);
        assertEquals(new HashSet<>(Arrays.asList(MAIL, NEWS)), new HashSet<>(DeviceActivityManager.killed));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_clean).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout5).getVisibility());
    }

    // ---- helpers ----

    CaPhoBoostActi openBoostScreen() {
        ServiceController<CacheLocalService> service = Robolectric.buildService(CacheLocalService.class);
        controllers.add(service.create());
        ActivityController<CaPhoBoostActi> controller = Robolectric.buildActivity(CaPhoBoostActi.class);
        controllers.add(0, controller.setup());
        ListView list = (ListView) controller.get().findViewById(R.id.swipProcessList);
        for (int i = 0; i < 100 && rows(list).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RunningProcessBean) {
                RunningProcessBean bean = (RunningProcessBean) item;
                rows.add(bean.getPackageName() + " " + bean.getProcessName());
            }
        }
        return rows;
    }

    static View rowView(ListView list, String pkg) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof RunningProcessBean && pkg.equals(((RunningProcessBean) item).label)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    static void install(Application app, String pkg, String label, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
    }

    static ActivityManager.RunningAppProcessInfo process(int pid, String name, int uid, int pssKb, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
        info.uid = uid;
        info.importance = importance;
        DeviceActivityManager.pssKb.put(pid, pssKb);
        return info;
    }

    static void waitFor(int kills) {
        for (int i = 0; i < 100 && DeviceActivityManager.killed.size() < kills; i++) {
            sleep();
        }
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
