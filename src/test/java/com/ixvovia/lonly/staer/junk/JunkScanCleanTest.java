package com.ixvovia.lonly.staer.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.util.AssetDataLoader;
import com.ixvovia.lonly.staer.common.util.StoragePaths;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkGroup2;
import com.ixvovia.lonly.staer.junk.model.JunkItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkScanCleanTest {
    static final String GAME = "com.example.game";

    final List<Object> controllers = new ArrayList<>();
    Application app;
    File root;

    @Before
    public void setUp() throws Exception {
        // Each test is a fresh app process: no singletons or subscribers left by an earlier test.
        reset(EventBus.class, "defaultInstance");
        reset(Class.forName("app.core.JunkCleaner"), "instance");
        reset(Class.forName("app.core.AppInitializer"), "instance");
        reset(AssetDataLoader.class, "instance");
        reset(Class.forName("app.core.BatteryTracker"), "instance");
        reset(Class.forName("app.core.WhitelistManager"), "instance");
        StoragePaths.initialized = false;
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        root = Environment.getExternalStorageDirectory();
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

    @Test
    public void scanShowsTheJunkInItsGroups() throws Exception {
        file("Android/data/" + GAME + "/cache/img.bin", 3000);
        file("Download/old.apk", 5000);
        file("app.log", 700);
        file("x.tmp", 300);
        new File(root, "emptydir").mkdirs();
        file(".adcache/banner.img", 1200);
        clip("some copied text");
        CaJunkCActivity activity = scan();
        System.out.println(dump(activity));
    }

    // ---- helpers ----

    CaJunkCActivity scan() {
        ActivityController<CaJunkCActivity> controller = Robolectric.buildActivity(CaJunkCActivity.class);
        controllers.add(controller.setup());
        Intent started = shadowOf(app).getNextStartedService();
        while (!CacheLocalService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        controllers.add(Robolectric.buildService(CacheLocalService.class, started).create().startCommand(0, 1));
        for (int i = 0; i < 300 && !ScanProgressEvent.active; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        assertTrue("scan done", ScanProgressEvent.active);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    String dump(CaJunkCActivity activity) {
        StringBuilder sb = new StringBuilder();
        for (BaseJunk g : activity.junkList) {
            JunkGroup2 group = (JunkGroup2) g;
            sb.append(app.getString(((com.ixvovia.lonly.staer.junk.model.JunkCategory) group.getItem()).titleRes)).append(" ").append(group.getSize()).append('\n');
            for (BaseJunk c : group.getChildren()) {
                JunkItem it = (JunkItem) c.getItem();
                sb.append("   k").append(it.kind).append(" c").append(it.category).append(" ").append(it.title != null ? it.title : it.name)
                  .append(" | ").append(it.filePath).append(" | ").append(it.size).append(" ").append(it.checked).append('\n');
            }
        }
        return sb.toString();
    }

    File file(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    void clip(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
    }

    static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
