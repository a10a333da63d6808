/*
 * Checks that two JunkScanner passes running at the same time over shared external storage keep
 * each reported item's paths under that item's own folder. Items arrive as JunkItemHolder events
 * through EventBus and go into a synchronized list, since both threads post. The scanner's lookup
 * maps and sets all start empty.
 */
package app.core;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.junk.model.JunkItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JunkScannerTest {
    final List<JunkItem> items = Collections.synchronizedList(new ArrayList<JunkItem>());
    final File root = Environment.getExternalStorageDirectory();
    final CacheLocalService service = Robolectric.buildService(CacheLocalService.class).get();
    final JunkScanner scanner = new JunkScanner(service, Collections.singletonList(root.getPath()), new HashMap(),
            new HashSet(), new HashSet(), new HashMap(), new HashMap(), new HashMap());

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onItem(JunkItemHolder holder) {
        items.add(holder.getItem());
    }

    /** The all-scan and residual threads list useless caches of large folders at once: each item holds its own folder's paths only. */
    @Test
    public void concurrentScansKeepEachFoldersPaths() throws Exception {
        EventBus.getDefault().register(this);
        // Ten thousand empty files in ten folders g10 to g19, a thousand each: for i = 2500 the
        // path is g12/f2500.
        for (int i = 0; i < 10000; i++) {
            file("g" + (10 + i / 1000) + "/f" + i);
        }
        // The second scan runs on its own thread while scanAll runs on the test thread, so both
        // walk the tree at once; join waits for it before any item is checked.
        Thread residual = new Thread(scanner::scanTencentCache);
        residual.start();
        scanner.scanAll();
        residual.join();
        for (JunkItem item : items) {
            // Only category-4 items are checked; every other item contributes an empty set and so
            // passes trivially.
            for (Object path : item.category == 4 ? item.uselessPaths : Collections.emptySet()) {
                assertTrue(path + " in " + item.filePath, ((String) path).startsWith(item.filePath));
            }
        }
    }

    void file(String path) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
    }
}
