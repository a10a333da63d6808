/*
 * Deletes junk for the cleaner as one EventBus subscriber per process. The constructor collects
 * storage roots, registers on EventBus and posts a ScanRequestEvent when a stored timestamp is
 * missing or more than three days old. A ScanCompleteEvent starts a JunkScanner once the service
 * is ready and loaded. A ScanTimeoutEvent cancels that scanner or, when none runs, posts the
 * closing events itself. JunkActionEvent and JunkGroupEvent choose a junk item's paths by kind and
 * category and pass each one to deleteAndReport. That method may run a shell command, then deletes
 * what is left through deleteDirectory, posting ProgressEvents as it goes.
 */
package app.core;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.util.AssetDataLoader;
import com.ixvovia.lonly.staer.common.util.ShellUtils;
import com.ixvovia.lonly.staer.common.util.StorageHelper;
import com.ixvovia.lonly.staer.common.util.SystemInfo;
import com.ixvovia.lonly.staer.junk.bean.JunkItemNode;
import com.ixvovia.lonly.staer.junk.model.ActionDoneEvent;
import com.ixvovia.lonly.staer.junk.model.BaseJunk;
import com.ixvovia.lonly.staer.junk.model.ClearResultEvent;
import com.ixvovia.lonly.staer.junk.model.JunkActionEvent;
import com.ixvovia.lonly.staer.junk.model.JunkEntry;
import com.ixvovia.lonly.staer.junk.model.JunkGroup;
import com.ixvovia.lonly.staer.junk.model.JunkGroupEvent;
import com.ixvovia.lonly.staer.junk.model.JunkItem;
import com.ixvovia.lonly.staer.junk.model.JunkPathList;
import com.ixvovia.lonly.staer.junk.model.ProgressEvent;
import com.ixvovia.lonly.staer.junk.model.ScanCompleteEvent;
import com.ixvovia.lonly.staer.junk.model.ScanRequestEvent;
import com.ixvovia.lonly.staer.junk.model.ScanTimeoutEvent;
import com.ixvovia.lonly.staer.junk.model.CleanerReadyEvent;
import com.ixvovia.lonly.staer.junk.model.CleanerPingEvent;
import com.ixvovia.lonly.staer.main.CacheApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class JunkCleaner {
    private static final String tag;
    private static JunkCleaner instance = null;
    /**
     * Static switch checked by deleteAndReport: the shell deletion runs only while this is true.
     */
    public static boolean enabled = false;
    List pathList;
    JunkItemNode junkNode = new JunkItemNode();
    private CacheLocalService service;
    boolean wipeLargeFiles = false;
    /**
     * A ScanTimeoutEvent sets this so that startScan's wait loop returns. startScan clears it at
     * its start.
     */
    private boolean cancelled = false;
    /**
     * Counts deleted entries to space out progress events. A JunkActionEvent resets it, but a
     * JunkGroupEvent does not.
     */
    private int deletedCount = 0;
    /**
     * Progress is posted on every tenth deletion. deleteAndReport also posts it on the first.
     */
    private int reportInterval = 10;
    SystemInfo storage = null;
    JunkScanner scanTask = null;

    static {
        tag = JunkCleaner.class.getSimpleName();
    }

    private JunkCleaner(CacheLocalService service) {
        this.service = service;
        this.storage = new SystemInfo(service);
        this.pathList = this.storage.getStorageRoots();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        CacheApplication application = (CacheApplication) service.getApplication();
        // The stored value is parsed as milliseconds since the epoch. A value that is not a number
        // makes Long.parseLong throw from the constructor.
        if (application.getPrefs().contains(StringDecoder.decode(""))) {
            // older than three days
            if (System.currentTimeMillis() - Long.parseLong(application.getPrefs().getString(StringDecoder.decode(""), StringDecoder.decode(""))) > 259200000L) {
                EventBus.getDefault().post(new ScanRequestEvent());
            }
        } else {
            EventBus.getDefault().post(new ScanRequestEvent());
        }
    }

    /**
     * Only the first call builds the cleaner and registers it on EventBus. Later calls return it
     * and ignore their argument.
     */
    public static JunkCleaner getInstance(CacheLocalService service) {
        JunkCleaner inst;
        if (instance != null) {
            inst = instance;
        } else {
            inst = new JunkCleaner(service);
            instance = inst;
        }
        return inst;
    }

    @Subscribe
    public final void onEventAsync(CleanerPingEvent event) {
        EventBus.getDefault().post(new CleanerReadyEvent());
    }

    /**
     * Does nothing when a scanner already exists. The method holds this object's lock while it
     * waits, so postProgress, which is also synchronized, waits with it.
     */
    private synchronized void startScan() {
        this.cancelled = false;
        if (this.scanTask == null) {
            CacheApplication applicationContext = (CacheApplication) this.service.getApplicationContext();
            HashSet listedFiles;
            // Without an application object, the scanner gets an empty set of listed files.
            if (applicationContext == null) {
                listedFiles = new HashSet();
            } else {
                listedFiles = applicationContext.getListedFiles();
            }
            // Polls every 20 ms until the service is both ready and loaded. A ScanTimeoutEvent
            // that arrives meanwhile makes the loop return before any scanner is made.
            do {
                if (this.service.isReady() && this.service.isLoaded()) {
                    break;
                } else if (this.cancelled) {
                    return;
                } else {
                    SystemClock.sleep(20L);
                }
            } while (true);
            // The scanner is built and started while holding the AssetDataLoader lock, so this
            // waits for any other holder of that lock.
            synchronized (AssetDataLoader.getInstance().getLock()) {
                this.scanTask = new JunkScanner(this.service, this.pathList, this.service.getConfig().getCustomRules(), listedFiles, this.service.getKeepPaths(), this.service.getLabelCache(), this.service.getConfig().getAppCacheRules(), this.service.getConfig().getResidualRules());
                this.scanTask.start();
            }
        }
    }

    @Subscribe
    public final void onEventAsync(ScanTimeoutEvent event) {
        this.cancelled = true;
        if (this.scanTask != null) {
            this.scanTask.cancel();
        } else {
            EventBus.getDefault().post(new IntWrapper(5));
            EventBus.getDefault().post(new IntWrapper(3));
            EventBus.getDefault().post(new IntWrapper(4));
            EventBus.getDefault().post(new IntWrapper(2));
            EventBus.getDefault().post(new CancelEvent());
            EventBus.getDefault().post(new PageStateEvent(2));
        }
        this.scanTask = null;
    }

    @Subscribe
    public final void onEventAsync(ScanCompleteEvent event) {
        startScan();
    }

    @Subscribe
    public final void onEventAsync(JunkActionEvent event) {
        // The branches are tried in order and only the first match runs. Kind 4 and the category 1
        // case come before the JunkGroup check, and that check comes before the category path
        // lists. In mode 1, each path gets a ProgressEvent and its deletion reports progress.
        // Other modes delete without reporting.
        this.wipeLargeFiles = ((CacheApplication) this.service.getApplication()).getPrefs().getBoolean(StringDecoder.decode(""), false);
        int action = event.getMode();
        this.deletedCount = 0;
        BaseJunk bj = event.getJunk();
        // A kind-4 item deletes nothing. A ScanResult is posted with its label and 0 instead.
        if (((JunkItem) bj.getItem()).kind == 4) {
            EventBus.getDefault().post(new ScanResult(((JunkItem) bj.getItem()).label, 0));
        } else if (((JunkItem) bj.getItem()).category == 1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            com.ixvovia.lonly.staer.common.util.JunkCleaner.clearAppCache(this.service);
            if (action == 1) {
                postProgress(((JunkItem) bj.getItem()).filePath);
            }
        } else if (bj instanceof JunkGroup) {
            Iterator<JunkEntry> it = ((JunkGroup) bj).getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                JunkEntry entry = it.next();
                if (entry != null) {
                    if (entry.grouped) {
                        Iterator pathIter = entry.paths.iterator();
                        while (pathIter.hasNext()) {
                            File file = new File((String) pathIter.next());
                            deleteAndReport(file, false);
                        }
                    } else if (entry.path != null) {
                        if (action == 1) {
                            deleteAndReport(new File(entry.path), true);
                        } else {
                            deleteAndReport(new File(entry.path), false);
                        }
                    }
                }
            }
        } else if (((JunkItem) bj.getItem()).kind == 5) {
            Iterator<String> pathIter = ((JunkPathList) bj).getPaths().iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (!"".equals(path)) {
                    if (action == 1) {
                        postProgress(path);
                        deleteAndReport(new File(path), true);
                    } else {
                        deleteAndReport(new File(path), false);
                    }
                }
            }
        } else if (((JunkItem) bj.getItem()).category == 2 && ((JunkItem) bj.getItem()).folderPaths != null) {
            Iterator<String> pathIter = ((JunkItem) bj.getItem()).folderPaths.iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (action == 1) {
                    postProgress(path);
                    deleteAndReport(new File(path), true);
                } else {
                    deleteAndReport(new File(path), false);
                }
            }
        } else if (((JunkItem) bj.getItem()).category == 4 && ((JunkItem) bj.getItem()).uselessPaths != null) {
            Iterator<String> pathIter = ((JunkItem) bj.getItem()).uselessPaths.iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (action == 1) {
                    postProgress(path);
                    deleteAndReport(new File(path), true);
                } else {
                    deleteAndReport(new File(path), false);
                }
            }
        } else if (((JunkItem) bj.getItem()).category == 41 && ((JunkItem) bj.getItem()).uselessPaths != null) {
            Iterator<String> pathIter = ((JunkItem) bj.getItem()).uselessPaths.iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (action == 1) {
                    postProgress(path);
                    deleteAndReport(new File(path), true);
                } else {
                    deleteAndReport(new File(path), false);
                }
            }
        } else if (((JunkItem) bj.getItem()).category == 5 && ((JunkItem) bj.getItem()).logPaths != null) {
            Iterator<String> pathIter = ((JunkItem) bj.getItem()).logPaths.iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (action == 1) {
                    postProgress(path);
                    deleteAndReport(new File(path), true);
                } else {
                    deleteAndReport(new File(path), false);
                }
            }
        } else if (((JunkItem) bj.getItem()).category == 7 && ((JunkItem) bj.getItem()).systemCachePaths != null) {
            Iterator<String> pathIter = ((JunkItem) bj.getItem()).systemCachePaths.iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (action == 1) {
                    postProgress(path);
                    deleteAndReport(new File(path), true);
                } else {
                    deleteAndReport(new File(path), false);
                }
            }
        } else if (((JunkItem) bj.getItem()).category == 6 && ((JunkItem) bj.getItem()).tempPaths != null) {
            Iterator<String> pathIter = ((JunkItem) bj.getItem()).tempPaths.iterator();
            while (pathIter.hasNext()) {
                String path = pathIter.next();
                if (action == 1) {
                    postProgress(path);
                    deleteAndReport(new File(path), true);
                } else {
                    deleteAndReport(new File(path), false);
                }
            }
        } else if (bj != null && bj.getItem() != null && ((JunkItem) bj.getItem()).filePath != null) {
            if (action == 1) {
                postProgress(((JunkItem) bj.getItem()).filePath);
            }
            deleteAndReport(new File(((JunkItem) bj.getItem()).filePath), true);
        }
        // ActionDoneEvent is posted only in mode 1 and never for kind-4 items.
        if (action == 1 && ((JunkItem) bj.getItem()).kind != 4) {
            EventBus.getDefault().post(new ActionDoneEvent());
        }
    }

    private void deleteAndReport(File file, boolean report) {
        try {
            // The shell command runs only on API 14 and later, with wipeLargeFiles false and
            // enabled true. It runs for an existing path that is neither blank nor equal to a
            // decoded value. The command is a decoded prefix plus the quoted path. A Throwable
            // here is printed, and the fallback below still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !this.wipeLargeFiles && enabled) {
                String absolutePath = file.getAbsolutePath();
                if (!TextUtils.isEmpty(absolutePath) && !absolutePath.trim().equals(StringDecoder.decode("")) && new File(absolutePath).exists()) {
                    ShellUtils.run(StringDecoder.decode("") + quoteForShell(absolutePath));
                    this.deletedCount++;
                    // For example, counts 1 and 10 post progress, and counts 2 to 9 do not.
                    if (report && (this.deletedCount % this.reportInterval == 0 || this.deletedCount <= 1)) {
                        SystemClock.sleep(20L);
                        postProgress(absolutePath);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Whatever the shell step left behind, or everything when it was skipped, is removed
        // through java.io.File.
        if (file.exists()) {
            deleteDirectory(file, report);
        }
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' (close, escaped quote, reopen).
     * For example, it's becomes 'it'\''s'.
     */
    private static String quoteForShell(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * synchronized so that progress events are posted one at a time.
     */
    private synchronized void postProgress(String path) {
        ProgressEvent progressEvent = new ProgressEvent();
        progressEvent.setPath(path);
        EventBus.getDefault().post(progressEvent);
    }

    /**
     * Walks breadth-first. Files are deleted as they are found, and each directory is queued and
     * listed in dirsToDelete in visit order. Going backwards through that list then deletes
     * children before their parents, and the root is deleted last. For a/b/c the list is [b, c],
     * so c, b and then a are deleted. When listFiles returns null, dir is deleted as a single
     * file. An OutOfMemoryError skips one subdirectory's listing, but at the top level it ends the
     * method.
     */
    private void deleteDirectory(File dir, boolean report) {
        LinkedList subDirs = new LinkedList();
        try {
            File[] children = dir.listFiles();
            if (children != null) {
                int i = 0;
                while (true) {
                    if (i >= children.length) {
                        break;
                    }
                    if (children[i].isDirectory()) {
                        subDirs.add(children[i]);
                    } else {
                        deleteSingleFile(children[i], report);
                    }
                    i++;
                }
                LinkedList dirsToDelete = new LinkedList();
                while (!subDirs.isEmpty()) {
                    File tempDir = (File) subDirs.removeFirst();
                    if (tempDir.isDirectory()) {
                        dirsToDelete.add(tempDir);
                        try {
                            File[] tempChildren = tempDir.listFiles();
                            if (tempChildren != null) {
                                for (int i2 = 0; i2 < tempChildren.length; i2++) {
                                    if (tempChildren[i2].isDirectory()) {
                                        subDirs.add(tempChildren[i2]);
                                    } else {
                                        deleteSingleFile(tempChildren[i2], report);
                                    }
                                }
                            }
                        } catch (OutOfMemoryError oom) {
                        }
                    } else {
                        // An entry that stopped being a directory after it was queued is deleted
                        // as a file.
                        deleteSingleFile(tempDir, report);
                    }
                }
                // deepest directories first
                for (int i2 = dirsToDelete.size(); i2 > 0; i2--) {
                    // The count goes up even if delete fails. Directories post progress only on
                    // multiples of ten, with no first-deletion rule.
                    this.deletedCount++;
                    ((File) dirsToDelete.get(i2 - 1)).delete();
                    if (report && this.deletedCount % this.reportInterval == 0) {
                        SystemClock.sleep(20L);
                        postProgress(((File) dirsToDelete.get(i2 - 1)).getPath());
                    }
                }
                subDirs.clear();
                dirsToDelete.clear();
                dir.delete();
                return;
            }
            deleteSingleFile(dir, report);
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * The count goes up before the delete, even when the delete fails. With wipeLargeFiles set,
     * the path is first saved through StorageHelper.saveFilePath when the file is over 512000
     * bytes, a media file and free of a decoded substring. Progress is posted only after a
     * successful delete on a multiple of ten.
     */
    private void deleteSingleFile(File file, boolean report) {
        this.deletedCount++;
        if (this.wipeLargeFiles && file.length() > 512000 && !file.getPath().contains(StringDecoder.decode("")) && com.ixvovia.lonly.staer.common.util.StorageHelper.isMediaFile(file.getPath())) {
            StorageHelper.saveFilePath(this.service, file.getPath());
        }
        if (file.delete() && report && this.deletedCount % this.reportInterval == 0) {
            SystemClock.sleep(20L);
            postProgress(file.getPath());
        }
    }

    @Subscribe
    public final void onEventAsync(JunkGroupEvent event) {
        JunkGroup group = event.getGroup();
        this.wipeLargeFiles = ((CacheApplication) this.service.getApplication()).getPrefs().getBoolean(StringDecoder.decode(""), false);
        Iterator<JunkEntry> it = group.getEntries().iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            JunkEntry next = it.next();
            if (next != null) {
                if (next.grouped) {
                    Iterator pathIter = next.paths.iterator();
                    while (pathIter.hasNext()) {
                        File file = new File((String) pathIter.next());
                        deleteAndReport(file, false);
                    }
                } else if (next.path != null) {
                    deleteAndReport(new File(next.path), false);
                }
            }
        }
    }

    @Subscribe
    public final void onEventAsync(ClearResultEvent event) {
        this.scanTask = null;
    }
}
