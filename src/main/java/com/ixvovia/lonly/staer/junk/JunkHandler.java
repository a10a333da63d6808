/*
 * Runs on the main looper and turns scan-thread messages into updates on CaJunkCActivity: the size
 * text, the tip line, the result fragment, and rows added to the five groups of activity.junkList.
 * The static ScanProgressEvent.resultShown lets message 6 show the result only once, and it also
 * blocks any later item from being listed. The set of keys already listed belongs to this handler,
 * so a new handler starts with none seen.
 */
package com.ixvovia.lonly.staer.junk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.JunkCategoryGroup;
import com.ixvovia.lonly.staer.junk.model.JunkItem;
import com.ixvovia.lonly.staer.junk.model.JunkPathList;

import java.util.HashSet;
import java.util.Set;

/**
 * The junk screen's main-thread side of the scan. Messages: 1 the junk size (obj Long), 5 the path
 * or app being scanned (obj String), 6 the scan is done: show the result; and a JunkItem (obj) to
 * list: 2, 12 and 16 in the cache group (16 of category 4, useless and ad caches, in the ad cache
 * group), 3 obsolete APKs, 4 ad cache, 8 residual files, 7 memory (clipboard, running apps).
 * An item found twice (same kind and file, or same app) is listed once.
 */
class JunkHandler extends Handler {
    /**
     * Indexes into activity.junkList, which must hold a JunkCategoryGroup at each of these
     * positions.
     */
    static final int GROUP_CACHE = 0;
    static final int GROUP_APK = 1;
    static final int GROUP_RESIDUAL = 2;
    static final int GROUP_AD = 3;
    static final int GROUP_MEMORY = 4;

    private final CaJunkCActivity activity;
    /**
     * Keys of the items this handler has already listed; see list for how a key is built.
     */
    private final Set<String> listed = new HashSet<String>();

    JunkHandler(CaJunkCActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive after the screen has begun finishing are dropped.
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                // Sets the total outright; items listed afterwards add their sizes to this figure.
                activity.junkSize = (Long) msg.obj;
                activity.updateSizeText();
                break;
            case 5:
                // A null obj leaves the current tip text unchanged.
                if (msg.obj != null) {
                    ((TextView) activity.findViewById(R.id.tv_tip)).setText((String) msg.obj);
                }
                break;
            case 6:
                // Only the first 6 shows the result; because resultShown is static, it must be
                // reset before another scan can list items or show a result.
                if (!ScanProgressEvent.resultShown) {
                    ScanProgressEvent.resultShown = true;
                    activity.showResultFragment();
                }
                break;
            case 2:
            case 12:
                list((JunkItem) msg.obj, GROUP_CACHE);
                break;
            case 16:
                JunkItem item = (JunkItem) msg.obj;
                // A 16 item goes to the ad group only when its category is 4; any other category
                // goes to the cache group.
                list(item, item.category == 4 ? GROUP_AD : GROUP_CACHE);
                break;
            case 3:
                list((JunkItem) msg.obj, GROUP_APK);
                break;
            case 4:
                list((JunkItem) msg.obj, GROUP_AD);
                break;
            case 8:
                list((JunkItem) msg.obj, GROUP_RESIDUAL);
                break;
            case 7:
                list((JunkItem) msg.obj, GROUP_MEMORY);
                break;
        }
    }

    private void list(JunkItem item, int group) {
        // Items that arrive after the result is shown are ignored, so the shown lists and the size
        // stop changing.
        if (item == null || ScanProgressEvent.resultShown) {
            return;
        }
        // Example: kind 2, filePath /sdcard/a/cache and category 1 give "2:/sdcard/a/cache:1";
        // without a file path the label is used, and every clipboard item shares a single key.
        String key = item.clipboard ? "clipboard"
                : item.kind + ":" + (item.filePath != null ? item.filePath : item.label) + ":" + item.category;
        if (!listed.add(key)) {
            return;
        }
        BaseJunk junk;
        // A kind 5 item is wrapped in a JunkPathList seeded with its own file path.
        if (item.kind == 5) {
            JunkPathList pathList = new JunkPathList(item);
            pathList.getPaths().add(item.filePath);
            junk = pathList;
        } else {
            junk = new BaseJunk(item);
        }
        ((JunkCategoryGroup) activity.junkList.get(group)).add(junk);
        // The size is added only after the duplicate check passes, so an item found twice is
        // counted once.
        activity.junkSize += item.size;
        activity.updateSizeText();
    }
}
