/*
 * Finds deletable junk on the storage roots and reports each finding as a JunkItem posted on the
 * EventBus, along with path-progress events and integer stage events. A scanner is built with rule
 * maps and installed-package labels, then start() runs up to four worker threads, and each one
 * runs a fixed sequence of scan methods against the same instance fields. All item creators end in
 * postJunkItem, which drops items once a newer scanner exists or cancel() has run. The recursive
 * collectors fill the shared pendingPaths set, which callers replace with a new set before
 * collecting and then hand to an item creator.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.AssetDataLoader;
import com.ixvovia.lonly.staer.common.util.DeviceInfo;
import com.ixvovia.lonly.staer.common.util.FileInfo;
import com.ixvovia.lonly.staer.common.util.JunkCleaner;
import com.ixvovia.lonly.staer.common.util.NameResolver;
import com.ixvovia.lonly.staer.common.util.ShellSizeReader;
import com.ixvovia.lonly.staer.common.util.StringListFactory;
import com.ixvovia.lonly.staer.common.util.SystemInfo;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.junk.bean.CacheDirConfig;
import com.ixvovia.lonly.staer.junk.bean.KeyValueBean;
import com.ixvovia.lonly.staer.junk.model.JunkItem;
import com.ixvovia.lonly.staer.main.CacheApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Junk scanning engine.
 * <p>
 * Scanning is split across four parallel worker threads:
 * <ol>
 *   <li><b>Size thread</b>        — queries per-package cache sizes via PackageManager</li>
 *   <li><b>All-scan thread</b>    — file rules, configured items, publisher residues, thumbnails</li>
 *   <li><b>Residual thread</b>    — saved residual rules, per-package data dirs, empty/log/temp files</li>
 *   <li><b>Rules thread</b>       — residual rules of installed packages</li>
 * </ol>
 */
final class JunkScanner {

    private static final String TAG = JunkScanner.class.getSimpleName();
    /**
     * Process-wide counter raised by every constructor. A scanner whose own sessionId no longer
     * equals it has been superseded, and postJunkItem and the stage notifiers stop posting for it.
     */
    private static long sSessionId = 0;

    /**
     * Copy of sSessionId taken at construction. Example: building two scanners gives them 1 and 2;
     * once the second exists, the first one's items are dropped because 1 != 2.
     */
    private long sessionId;

    /**
     * Used for resources, the package manager and NameResolver lookups. Through its application
     * context it also supplies the CacheApplication cast in scanApkFiles.
     */
    Context context;
    private PackageManager packageManager;
    /**
     * Supplies installed-app labels when the caller passes none. It also provides stripPrefix,
     * which removes a scan root from an absolute path before regex rules are matched.
     */
    private SystemInfo pathHelper;
    /**
     * Resource string used as both the name and the title of the DCIM thumbnails item.
     */
    private String thumbnailsFolder;

    /**
     * Roots are joined to rule paths by plain string concatenation, sometimes with File.separator
     * inserted and sometimes not, so the rule strings decide whether a separator ends up between
     * them.
     */
    private List<String> scanRoots;                 // storage roots
    /**
     * Kept by reference, not copied. Each value supplies the wholeDirectory flag that picks the
     * collector in scanAll, plus the label and safe flag used by addUselessItem.
     */
    private Map<String, KeyValueBean> cacheRules;   // path → cache rule
    /**
     * Raw map whose values are read as List<FileInfo>. Keys are trimmed before lookup, so a key
     * with surrounding spaces fails the lookup and is skipped.
     */
    private Map residualPathRules;                   // path pattern → residual entries
    /**
     * Each entry is used directly as an absolute path, without prefixing a scan root.
     */
    private Set listedFiles;                        // single file paths to check
    /**
     * Exact absolute paths. matchesRule with no rule list is a plain membership test on this set,
     * so a child of a pinned directory is not covered unless it is listed too.
     */
    private Set<String> whitelistPatterns;           // user-pinned dirs
    /**
     * Presence of a key is what the residue checks treat as an installed package. Some checks also
     * compare lower-cased names against the label values.
     */
    private Map knownPackages;              // package_name → app_name
    /**
     * Only the outer map is copied, so the rule lists inside are shared with the caller's map.
     * Lookups use package names, and isProtectedPath uses data directory names.
     */
    private Map<String, List<DeviceInfo>> residualRules; // package_name → [rules]

    /**
     * Assigned only by the size worker, as a synchronized list, before any package size is
     * queried. Size observers receive it, and reportTotalSize sorts it and attaches it to the
     * total item.
     */
    private List<RunningProcessBean> runningProcesses;
    /**
     * Running total for addConfiguredItems. It sums the full size of every configured path, not
     * just the files that end up collected.
     */
    private long groupSize; // total size of the configured items

    // --- helper sets for empty/log/temp scans ---
    private Set emptyFolderPaths;
    /**
     * Like emptyFolderPaths, the log and temp sets are created by the residual worker right before
     * scanRoots clears them and fills them through scanDirectory.
     */
    private Set logFilePaths;
    private Set tempFilePaths;
    /**
     * Each collection starts by assigning a new HashSet instead of clearing the old one, because
     * the posted item keeps a reference to the set. Clearing it would empty an item already handed
     * to the UI.
     */
    private Set pendingPaths; // accumulates files for a useless-cache item; scanAll and scanTencentCache (two threads) hold the scanner's lock
    /**
     * Set at the top of scanRoots. scanDirectory stops descending once 30000 ms have passed since
     * this time.
     */
    private long scanStartTime;

    // --- iteration state ---
    private boolean stageStarted = false;
    /**
     * Polled by the size worker's wait loop. initScan sets it false; a failure, a skip, cancel()
     * or the end of the wait sets it back to true.
     */
    boolean sizeCalcDone = true; // true = done or skipped
    /**
     * Reset by initScan. The wait loop gives up 30000 ms after this time.
     */
    private long sizeStartTime = 0L;
    long cacheTotal = 0L;
    /**
     * These counters are package-private. In this class they are only reset by initScan and read
     * by the size worker, which waits until packagesQueried reaches the number of known packages.
     */
    long bytesSoFar = 0L;
    long totalSize = 0L;
    int packagesQueried = 0;
    /**
     * Set by cancel() and tested at the head of many loops. It stops work at the next check rather
     * than interrupting threads.
     */
    private boolean cancelled = false;

    /**
     * Filled at the start of scanApkFiles from CacheApplication. It is null before that, and stays
     * null when there is no application context.
     */
    private Set<String> externalCachePaths; // from CacheApplication global state

    /**
     * Each worker thread object is created once per scanner, and a Thread can be started only
     * once. Calling start() again on the same instance therefore throws
     * IllegalThreadStateException for any thread already started.
     */
    private Thread allScanThread = new Thread(new ScanAllTask());
    private Thread sizeThread = new Thread(new SizeWaitTask());
    private Thread rulesThread = new Thread(new RulesScanTask());
    private Thread residualThread = new Thread(new ResidualScanTask());

    // ---------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------
    public JunkScanner(Context context, List scanRoots,
                       Map cacheRules, Set listedFiles, Set whitelistPaths,
                       Map knownPackages, Map residualRules, Map residualPathRules) {
        // Incrementing here marks every previously built scanner as stale, because their sessionId
        // values no longer match.
        sSessionId++;
        sessionId = sSessionId;
        this.context = context;
        pathHelper = new SystemInfo(this.context);
        thumbnailsFolder = this.context.getResources().getString(R.string.thumbnails_folder);

        // A null or empty package map falls back to the labels of installed apps. Otherwise the
        // map is copied, so later edits by the caller do not affect this scan.
        if (knownPackages == null || knownPackages.size() == 0) {
            this.knownPackages = pathHelper.getInstalledAppLabels();
        } else {
            this.knownPackages = new HashMap(knownPackages);
        }

        // The copy constructors throw NullPointerException on null, so listedFiles,
        // whitelistPaths, residualRules and residualPathRules must be non-null. scanRoots and
        // cacheRules are stored without copying.
        this.listedFiles = new HashSet(listedFiles);
        this.scanRoots = scanRoots;
        this.cacheRules = cacheRules;
        this.whitelistPatterns = new HashSet(whitelistPaths);
        this.residualRules = new HashMap(residualRules);
        this.residualPathRules = new HashMap(residualPathRules);
        this.packageManager = this.context.getPackageManager();
    }

    // ---------------------------------------------------------------
    // File scan: listed files, asset patterns and word-set dirs
    // ---------------------------------------------------------------
    static void scanApkFiles(JunkScanner scanner) {
        // Runs first on the all-scan worker. The application context is cast to CacheApplication,
        // so it must be that class; its external cache path set feeds step 3.
        Context appContext = scanner.context.getApplicationContext();

        if (appContext != null) {
            scanner.externalCachePaths = ((CacheApplication) appContext).getExternalCachePaths();
        }

        // ---- 1. explicitly listed files ----
        List whitelist = WhitelistManager.getInstance(appContext).getQueriedPackages();
        // The package list from WhitelistManager is handed to JunkCleaner.isInList, and the flag
        // passed to addFileItem is the negation of that check. cacheDir doubles as a scratch
        // variable reused by the loops below.
        File cacheDir = null;

        for (String rulePath : (Set<String>) scanner.listedFiles) {
            cacheDir = new File(rulePath);
            if (scanner.cancelled) return;
            // A listed path is reported only when it exists, ends with the decoded suffix, and its
            // parent directory is not an exact whitelist entry.
            if (cacheDir.exists() && rulePath.endsWith(StringDecoder.decode(""))
                    && !scanner.matchesRule(cacheDir.getParentFile().getAbsolutePath(), null)) {
                scanner.postPathEvent(cacheDir.getPath());
                // Here the last isInList argument is false, while every directory-based check
                // below passes true.
                boolean isJunk = !JunkCleaner.isInList(appContext,
                        cacheDir.getParentFile().getAbsolutePath(), whitelist, false);
                scanner.addFileItem(cacheDir, isJunk);
            }
        }

        // ---- 2. patterns from asset data ----
        HashSet patterns = new HashSet(
                AssetDataLoader.getInstance().getApkPaths());
        // Asset paths and extra paths are merged into one HashSet, so a path present in both lists
        // is scanned once per root.
        patterns.addAll(ExtraCachePaths.getExtraPaths());
        // The added value is not a directory to list but a marker for full recursion; the loop
        // below recognises it by equality.
        patterns.add(StringDecoder.decode(""));

        for (String pattern : (HashSet<String>) patterns) {
            for (String root : scanner.scanRoots) {
                // For the marker, the subtree under root+pattern is walked recursively. Every
                // other pattern only has its direct children checked, so files in deeper
                // subdirectories of those paths are not found.
                if (pattern.equals(StringDecoder.decode(""))) {
                    scanDirRecursive(new File(root + pattern), cacheDir,
                            scanner, whitelist, appContext);
                } else {
                    cacheDir = new File(root + pattern);
                    File[] children = cacheDir.listFiles();
                    if (children != null && children.length > 0) {
                        for (int i = 0; i < children.length; i++) {
                            if (scanner.cancelled) return;
                            // Null or vanished entries are skipped, because files can disappear
                            // between listing and checking.
                            if (children[i] == null || !children[i].exists()) continue;

                            String path = children[i].getAbsolutePath();
                            if (path.endsWith(StringDecoder.decode("")) &&
                                    children[i].isFile()) {
                                String parentPath = children[i].getParentFile()
                                        .getAbsolutePath();
                                // Files whose parent directory is an exact whitelist entry are
                                // skipped.
                                if (!scanner.matchesRule(parentPath, null)) {
                                    scanner.postPathEvent(children[i].getPath());
                                    // When the parent path contains one of JunkCleaner's keywords,
                                    // the flag is forced to false. Otherwise it is the negation of
                                    // the whitelist-package check.
                                    if (JunkCleaner.containsKeyword(
                                            children[i].getParentFile()
                                                    .getAbsolutePath())) {
                                        scanner.addFileItem(children[i], false);
                                    } else {
                                        boolean isJunk = !JunkCleaner.isInList(
                                                appContext,
                                                children[i].getParentFile()
                                                        .getAbsolutePath(), whitelist, true);
                                        scanner.addFileItem(children[i], isJunk);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ---- 3. global word-set ext dirs ----
        if (scanner.externalCachePaths != null &&
                scanner.externalCachePaths.size() > 0) {
            // Step 3 repeats the same suffix and whitelist tests on the direct children of each
            // external cache path, without the keyword shortcut.
            for (String setPath : (Set<String>) scanner.externalCachePaths) {
                File setDir = new File(setPath);
                File[] children = setDir.listFiles();
                if (children != null) {
                    for (int i = 0; i < children.length; i++) {
                        if (scanner.cancelled) return;
                        if (children[i] == null || !children[i].exists()) continue;
                        String path = children[i].getAbsolutePath();
                        if (!path.endsWith(StringDecoder.decode("")) ||
                                !children[i].isFile()) continue;

                        String parentPath = children[i].getParentFile()
                                .getAbsolutePath();
                        if (scanner.matchesRule(parentPath, null)) continue;

                        scanner.postPathEvent(children[i].getPath());
                        boolean isJunk = !JunkCleaner.isInList(
                                appContext,
                                children[i].getParentFile().getAbsolutePath(),
                                whitelist, true);
                        scanner.addFileItem(children[i], isJunk);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Report the grand total of all discovered junk
    // ---------------------------------------------------------------
    static void reportTotalSize(JunkScanner scanner, long totalSize) {
        // Runs once from the size worker after its wait loop, and a total of zero posts nothing.
        // SizeComparator sorts the shared synchronized list in place before the list is attached
        // to the item.
        if (totalSize > 0) {
            JunkItem item = new JunkItem(2, null, totalSize, "", 2,
                    true, "", "", "", null);
            item.category = 1;
            Collections.sort(scanner.runningProcesses, new SizeComparator());
            item.processes = scanner.runningProcesses;
            item.size = totalSize;
            scanner.postJunkItem(item);
        }
    }

    // ---------------------------------------------------------------
    // External path notification
    // ---------------------------------------------------------------
    public static void notifyPath(JunkScanner scanner, String path) {
        // Lets other classes feed progress paths through the same cancellation check that the scan
        // methods use.
        scanner.postPathEvent(path);
    }

    // ---------------------------------------------------------------
    // Helpers: event posting
    // ---------------------------------------------------------------

    private void postJunkItem(JunkItem item) {
        // Items from a superseded scanner are discarded silently. Every item creator in this class
        // passes through this gate.
        if (sessionId != sSessionId) return;
        if (cancelled) return;
        // An item whose name contains any kept name, ignoring case, is dropped. Example: with a
        // kept name of "keep", an item named "MyKeepData" is never posted. Items with a null name
        // skip this filter.
        if (item.name != null) {
            boolean keyword = false;
            for (String kw : StringListFactory.getKeptNames()) {
                if (item.name.toLowerCase().contains(kw.toLowerCase())) {
                    keyword = true;
                    break;
                }
            }
            if (keyword) return;
        }
        // Items are wrapped in JunkItemHolder, so subscribers receive them as that event type.
        EventBus.getDefault().post(new JunkItemHolder(item));
    }

    @Override
    public String toString() {
        // Builds a diagnostic string of collection sizes and counters, with the process list
        // printed in full. It reads the fields without locking.
        return StringDecoder.decode("") +
                runningProcesses +
                StringDecoder.decode("") +
                residualRules.size() +
                StringDecoder.decode("") +
                residualPathRules.size() +
                StringDecoder.decode("") +
                whitelistPatterns.size() +
                StringDecoder.decode("") +
                scanRoots.size() +
                StringDecoder.decode("") +
                knownPackages.size() +
                StringDecoder.decode("") +
                totalSize +
                StringDecoder.decode("") +
                packagesQueried +
                StringDecoder.decode("") +
                listedFiles.size() +
                StringDecoder.decode("") +
                cacheRules.size() +
                StringDecoder.decode("");
    }

    // ---------------------------------------------------------------
    // Recursive directory scan for matching files
    // ---------------------------------------------------------------
    private static void scanDirRecursive(File dir, File lastFile,
                                         JunkScanner scanner,
                                         List whitelist, Context ctx) {
        // Depth-first walk used only for the recursion marker pattern. listFiles returns null for
        // a non-directory or an unreadable path, which ends this branch quietly.
        File[] children = dir.listFiles();
        if (children == null) return;

        int len = children.length;
        File lastCandidate = lastFile;
        for (int i = 0; i < len; i++) {
            File child = children[i];
            // Subdirectories are entered before the cancel flag is read, so cancellation is
            // noticed only at the next file in the walk.
            if (child.isDirectory()) {
                scanDirRecursive(child, lastCandidate, scanner, whitelist, ctx);
            } else {
                if (scanner.cancelled) return;
                if (child != null && child.exists()) {
                    String path = child.getAbsolutePath();
                    // A file is reported when its path ends with the decoded suffix and its parent
                    // is not an exact whitelist entry. The keyword and isInList rules are the same
                    // as in the asset-pattern loop.
                    if (path.endsWith(StringDecoder.decode("")) && child.isFile()) {
                        String parentPath = child.getParentFile().getAbsolutePath();
                        if (!scanner.matchesRule(parentPath, null)) {
                            scanner.postPathEvent(child.getPath());
                            if (JunkCleaner.containsKeyword(
                                    child.getParentFile().getAbsolutePath())) {
                                scanner.addFileItem(child, false);
                            } else {
                                boolean isJunk = !JunkCleaner.isInList(
                                        ctx,
                                        child.getParentFile().getAbsolutePath(),
                                        whitelist, true);
                                scanner.addFileItem(child, isJunk);
                            }
                        }
                    }
                }
                lastCandidate = child;
            }
        }
    }

    // ---------------------------------------------------------------
    // Post-scan item creators
    // ---------------------------------------------------------------

    private void addResidualItem(File cacheFile, String desc, String label, long size) {
        // Residue items use type 5 and a size computed by the caller. Unlike addCacheItem, nothing
        // here checks for an empty directory or a zero size, so callers do that filtering
        // themselves.
        JunkItem item = new JunkItem(5, null, size, desc, 2, true,
                label, label, cacheFile.getPath(), null);
        postJunkItem(item);
    }

    private void addCacheItem(File cacheFile, String description,
                              String label, String tag, boolean inList) {
        // The display name falls back in order: the given description, then a name looked up by
        // the label (a package name at the call sites), then a decoded default.
        String name = description;
        if (TextUtils.isEmpty(description)) {
            name = NameResolver.lookupName(context, label);
            if (TextUtils.isEmpty(name)) {
                name = StringDecoder.decode("");
            }
        }
        // The normalised name gets the junk_suffix resource appended to form the item's title
        // text.
        String formattedName = NameResolver.normalize(name)
                .replaceAll("", "") + context.getString(R.string.junk_suffix);

        // inList picks both the numeric field (2 when true, 1 when false) and the boolean flag of
        // the item. Category 0 marks app cache.
        JunkItem item = new JunkItem(2, null, 0,
                label, inList ? 2 : 1, inList, tag,
                formattedName, cacheFile.getAbsolutePath(), null);

        item.category = 0;
        // The size is computed before the post decision, so sizeOf runs even for directories that
        // turn out empty.
        final long size = sizeOf(cacheFile);
        item.size = size;

        // A directory is posted when it lists at least one entry, whatever its size; a plain file
        // needs a positive length. Example: a directory holding only a zero-byte file is posted,
        // but a zero-byte file alone is not. An OutOfMemoryError while listing drops the item.
        if (cacheFile.isDirectory()) {
            try {
                File[] entries = cacheFile.listFiles();
                if (entries != null && entries.length > 0) {
                    postJunkItem(item);
                }
            } catch (OutOfMemoryError e) {
                // swallow
            }
        } else if (size > 0) {
            postJunkItem(item);
        }
    }

    private void addFileItem(File cacheFile, boolean inList) {
        // File items use type 1, the file's own length as size, and a name resolved from the
        // absolute path. The caller's flag becomes the item's boolean field, while the numeric
        // field is fixed at 2.
        JunkItem item = new JunkItem(1, null,
                cacheFile.length(),
                NameResolver.resolveName(context, cacheFile.getAbsolutePath()),
                2, inList, cacheFile.getPath(),
                NameResolver.resolveName(context, cacheFile.getAbsolutePath()),
                cacheFile.getAbsolutePath(), null);
        postJunkItem(item);
    }

    // ---------------------------------------------------------------
    // Directory trimming — collect file paths matching extension rules
    // ---------------------------------------------------------------
    private void collectConfiguredFiles(String dirPath, CacheDirConfig config,
                                        boolean topOnly) {
        // Recursive collector for one configured directory. Results go into pendingPaths, which
        // addConfiguredItems creates before the first call.
        if (cancelled) return;

        File dir = new File(dirPath);
        if (!dir.exists() || !dir.isDirectory()) return;

        // OutOfMemoryError and StackOverflowError from very large or very deep trees are caught,
        // and the paths collected so far stay in pendingPaths.
        try {
            File[] entries = dir.listFiles();
            // An empty or unreadable directory adds nothing here. Whether the directory itself is
            // added is up to the caller's addPath check.
            if (entries == null || entries.length <= 0) return;

            for (File entry : entries) {
                if (cancelled) return;
                if (entry == null || !entry.exists()) continue;

                // When recursion is allowed, each subdirectory path is added before its contents
                // are visited, so subdirectories are collected even when none of their files
                // match. With topOnly set, subdirectories are skipped entirely.
                if (entry.isDirectory()) {
                    if (!topOnly) {
                        pendingPaths.add(entry.getAbsolutePath());
                        collectConfiguredFiles(entry.getAbsolutePath(), config, topOnly);
                    }
                } else {
                    // wholeDirectory collects every file regardless of extension. Otherwise only
                    // files whose extension is in the config list are collected, and an empty list
                    // collects no files at all.
                    if (config.wholeDirectory) {
                        pendingPaths.add(entry.getAbsolutePath());
                    } else if (config.extensions != null && config.extensions.size() > 0) {
                        ArrayList exts = config.extensions;
                        String fileName = entry.getName();
                        // The extension is the text after the last occurrence of the decoded
                        // separator. A name with no separator, or whose only separator is at index
                        // 0, gets an empty extension, which matches only if the list contains an
                        // empty string.
                        String ext = (fileName.lastIndexOf(StringDecoder.decode("")) != -1
                                && fileName.lastIndexOf(StringDecoder.decode("")) != 0)
                                ? fileName.substring(
                                fileName.lastIndexOf(StringDecoder.decode("")) + 1)
                                : "";
                        if (exts.contains(ext)) {
                            pendingPaths.add(entry.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // ignore
        } catch (StackOverflowError e) {
            // ignore
        }
    }

    // ---------------------------------------------------------------
    // Derived-type item creators
    // ---------------------------------------------------------------

    /**
     * Creates an EMPTY_FOLDER (category 2) item and posts it.
     */
    private void addEmptyFolderItem(Set paths) {
        // Builds one category-2 item for all empty folders found by the root scan. Its size sums
        // sizeOf over the paths that still exist, and it is posted even when that sum is zero.
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.category = 2;
        item.folderPaths = paths;
        item.title = context.getResources().getString(R.string.empty_folder);
        long dirSize = 0;
        for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
            File f = new File((String) iter.next());
            if (f.exists()) dirSize += sizeOf(f);
        }
        item.size = dirSize;
        item.displayType = 2;
        postJunkItem(item);
    }

    /**
     * Creates a USELESS_CACHE (category 4) item and posts it.
     */
    private void addUselessItem(Set paths, File pathList, KeyValueBean rule) {
        // rule.safe selects numeric field 2 or 1, the label comes from the rule, and the path is
        // the scanned root. The size is that of the whole root (pathList), not the sum of the
        // paths collected in the set.
        JunkItem item = new JunkItem(10, null, 0, null,
                rule.safe ? 2 : 1, true, null, rule.label,
                pathList.getAbsolutePath(), null);
        item.category = 4;
        item.uselessPaths = paths;
        item.size = sizeOf(pathList);
        item.displayType = 2;
        postJunkItem(item);
    }

    // ---------------------------------------------------------------
    // Usage access check (always false)
    // ---------------------------------------------------------------
    static boolean isUsageAccessGranted(Context ctx) {
        // Returns false for every context. As a result, initScan queries sizes only on API 22 and
        // below, and the per-package scan posts its system-cache item whenever it has collected
        // any paths.
        return false;
    }

    // ---------------------------------------------------------------
    // Returns false if a residual rule of the package points to a
    // directory (matching the sub path) larger than 4 KB
    // ---------------------------------------------------------------
    private boolean isProtectedPath(String dirPath, String extraDir, String basePath) {
        // With no residual rules at all, the method returns true at once. Otherwise a directory
        // name equal to the decoded name, compared in lower case, returns false before any rule is
        // read.
        if (residualRules.size() != 0) {
            if (dirPath.toLowerCase().equals(StringDecoder.decode(""))) return false;

            // Only the rule list stored under dirPath is consulted, and only rules whose path
            // contains extraDir, ignoring case. The threshold is strict: a 4096-byte directory
            // keeps the result true, while 4097 bytes returns false. Missing or non-directory
            // targets are ignored.
            if (residualRules.containsKey(dirPath)) {
                for (DeviceInfo rule : residualRules.get(dirPath)) {
                    String keepPath = rule.path;
                    if (keepPath.toLowerCase().contains(extraDir.toLowerCase())) {
                        File keepFile = new File(basePath + keepPath);
                        if (keepFile.exists() && keepFile.isDirectory()) {
                            if (ShellSizeReader.getInstance()
                                    .getSizeInBytes(keepFile.getAbsolutePath()) > 4096)
                                return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------
    // Reports a data dir whose name matches the prefix: as app cache if the
    // package (name without its last four chars) is installed, else as residue
    // ---------------------------------------------------------------
    private boolean tryAddPackageDir(String pkgName, String parentDir,
                                     String prefix, String cacheTag, String suffix) {
        boolean result = false;
        try {
            // A name that fails the prefix pattern returns false, so the caller goes on to its
            // next check.
            if (JunkCleaner.matchesPattern(prefix, pkgName)) {
                File pkgDir = new File(parentDir + File.separator + pkgName);
                // An empty, missing or exactly whitelisted directory also returns false, even
                // though the name matched.
                if (pkgDir.exists() && pkgDir.isDirectory() &&
                        !isEmptyDir(pkgDir.getAbsolutePath()) &&
                        !matchesRule(pkgDir.getAbsolutePath(), null)) {
                    // The package id is the directory name minus its last four characters.
                    // Example: "com.example.app1234" is looked up as "com.example.app". A name
                    // shorter than four characters throws, and the catch below turns that into
                    // false.
                    String appId = pkgName.substring(0, pkgName.length() - 4);
                    // An installed id gives an app-cache item tagged with cacheTag. Otherwise the
                    // directory is reported as a residue labelled with suffix.
                    if (knownPackages.containsKey(appId)) {
                        addCacheItem(pkgDir, "", appId, cacheTag, true);
                    } else {
                        postPathEvent(pkgDir.getAbsolutePath());
                        addResidualItem(pkgDir, suffix, suffix, sizeOf(pkgDir));
                    }
                    // Returning true tells the per-package loop to skip every remaining check for
                    // this entry.
                    result = true;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    // ---------------------------------------------------------------
    // Rule matching: whitelist lookup, or regex rules against the whitelist
    // ---------------------------------------------------------------
    private boolean matchesRule(String path, List<DeviceInfo> rules) {
        // With no rule list, this is an exact lookup of the path in the whitelist set.
        if (rules == null) {
            try {
                if (whitelistPatterns != null &&
                        whitelistPatterns.contains(path)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(path)) {
            // With a rule list, the scan root is stripped first so rule regexes see a
            // root-relative path.
            String stripped = pathHelper.stripPrefix(scanRoots, path);
            for (DeviceInfo rule : rules) {
                // A rule is used when its path is empty or contains the decoded marker. The marker
                // is removed and the rest compiled as a regular expression, so an invalid pattern
                // throws PatternSyntaxException to the caller.
                if (TextUtils.isEmpty(rule.path) ||
                        rule.path.indexOf(StringDecoder.decode("")) >= 0) {
                    String rulePattern = rule.path.replace(
                            StringDecoder.decode(""), "");
                    Pattern pat = Pattern.compile(rulePattern);
                    if (pat.matcher(stripped).find()) {
                        // A rule hit counts only when the same regex also matches some whitelist
                        // entry. A path matching a rule but no whitelisted path returns false and
                        // is still scanned. Example: if the regex matches both the scanned path
                        // and one pinned path, the caller skips that rule.
                        for (String wl : whitelistPatterns) {
                            if (pat.matcher(wl).find()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------
    // Scan known publisher cache directories
    // Maps cache directory → {package pattern → publisher name}
    // ---------------------------------------------------------------
    static void scanKnownCacheDirs(JunkScanner scanner) {
        // Runs third on the all-scan worker. The outer map keys are root-relative directories, and
        // each inner map pairs a package pattern with the label to report. The table and its
        // resource lookups are rebuilt on every call.
        try {
            // ArrayMap is used at both levels, and putting an equal key twice replaces the earlier
            // value, in the outer map as well as the inner ones.
            Map<String, Map<String, String>> dirToPublisherMap = new ArrayMap<>();

            // GreenLife apps
            Map<String, String> greenmap = new ArrayMap<>();
            // Each block below adds one inner map and registers it under its directory. In an
            // inner map with several entries, any one of its patterns can suppress the report, as
            // the loop at the end shows.
            greenmap.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.greenlife_apps));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), greenmap);

            // GreenLife v2
            Map<String, String> greenmap2 = new ArrayMap<>();
            greenmap2.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.greenlife_apps));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), greenmap2);

            // Dena
            Map<String, String> denamap = new ArrayMap<>();
            denamap.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.dena_co_ltd));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), denamap);

            // HeroCraft
            Map<String, String> herocraft = new ArrayMap<>();
            herocraft.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.hero_craft));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), herocraft);

            // Play Scape
            Map<String, String> playscape = new ArrayMap<>();
            playscape.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.play_scape));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), playscape);

            // Securax
            Map<String, String> securax = new ArrayMap<>();
            securax.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.securax_ltd));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), securax);

            // Acer
            Map<String, String> acer = new ArrayMap<>();
            acer.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.acer_inc));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), acer);

            // XunLei
            Map<String, String> xunlei_0 = new ArrayMap<>();
            xunlei_0.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.xun_lei));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), xunlei_0);

            // XunLei (second mapping)
            Map<String, String> xunlei_1 = new ArrayMap<>();
            xunlei_1.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.xun_lei));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), xunlei_1);

            // NetEase
            Map<String, String> netease_0 = new ArrayMap<>();
            netease_0.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.netease_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), netease_0);

            // KOF97
            Map<String, String> kof97_0 = new ArrayMap<>();
            kof97_0.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.kof97));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), kof97_0);

            // FishingJoy 3
            Map<String, String> fishingjoy3 = new ArrayMap<>();
            fishingjoy3.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fishingjoy3));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), fishingjoy3);

            // Ubisoft
            Map<String, String> ubisoft_0 = new ArrayMap<>();
            ubisoft_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.ubisoft_entertainment));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), ubisoft_0);

            // Cyou
            Map<String, String> cctv = new ArrayMap<>();
            cctv.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.cyou));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), cctv);

            // SuperDream
            Map<String, String> superdream = new ArrayMap<>();
            superdream.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.superdream_info_company));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), superdream);

            // Kongregate
            Map<String, String> kongregate_0 = new ArrayMap<>();
            kongregate_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.kongregate));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), kongregate_0);

            // PocketGems
            Map<String, String> pocketgems_0 = new ArrayMap<>();
            pocketgems_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.pocketgems));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), pocketgems_0);

            // Scoompa
            Map<String, String> scoompa_0 = new ArrayMap<>();
            scoompa_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.scoompa));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), scoompa_0);

            // NetEase (second mapping)
            Map<String, String> netease_1 = new ArrayMap<>();
            netease_1.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.netease_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), netease_1);

            // Runtastic
            Map<String, String> runtastic_0 = new ArrayMap<>();
            runtastic_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.runtastic));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), runtastic_0);

            // Mismarcadores
            Map<String, String> mispeed = new ArrayMap<>();
            mispeed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mismarcadores));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mispeed);

            // BF game
            Map<String, String> bitfrost = new ArrayMap<>();
            bitfrost.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.bf_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), bitfrost);

            // Colopl
            Map<String, String> colopl = new ArrayMap<>();
            colopl.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.colopl));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), colopl);

            // Hi Kitties
            Map<String, String> hikitties = new ArrayMap<>();
            hikitties.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.hi_kitties));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), hikitties);

            // Hi Dogs
            Map<String, String> hidogs = new ArrayMap<>();
            hidogs.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.hi_dogs));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), hidogs);

            // Mojang
            Map<String, String> mojang = new ArrayMap<>();
            mojang.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mojang_ab));
            mojang.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mojang_ab));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mojang);

            // Smilegate
            Map<String, String> smilegate = new ArrayMap<>();
            smilegate.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.smilegate_megaport));
            smilegate.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.smilegate_megaport));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), smilegate);

            // Zeptolab
            Map<String, String> zeptolab = new ArrayMap<>();
            zeptolab.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.zeptolab));
            zeptolab.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.zeptolab));
            zeptolab.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.zeptolab));
            zeptolab.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.zeptolab));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), zeptolab);

            // TJXM Game
            Map<String, String> tjxm = new ArrayMap<>();
            tjxm.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.tjxm_game));
            tjxm.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.tjxm_game));
            tjxm.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.tjxm_game));
            tjxm.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.tjxm_game));
            tjxm.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.tjxm_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), tjxm);

            // Cat Studio HK
            Map<String, String> catstudio = new ArrayMap<>();
            catstudio.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.cat_studio_hk_game));
            catstudio.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.cat_studio_hk_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), catstudio);

            // Mantano SAS
            Map<String, String> mantano = new ArrayMap<>();
            mantano.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mantano.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mantano.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mantano.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mantano.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mantano.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mantano);

            // Cat Studio + Mantano mixed
            Map<String, String> mixed = new ArrayMap<>();
            mixed.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.cat_studio_hk_game));
            mixed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mixed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mixed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mixed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mixed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            mixed.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mantano_sas));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mixed);

            // Smilegate (second entry)
            Map<String, String> smilegate2 = new ArrayMap<>();
            smilegate2.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.smilegate_megaport));
            smilegate2.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.smilegate_megaport));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), smilegate);  // Note: reused smilegate map

            // ZDWorks
            Map<String, String> zdworks_0 = new ArrayMap<>();
            zdworks_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.residual_zdworks));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), zdworks_0);

            Map<String, String> zdworks_1 = new ArrayMap<>();
            zdworks_1.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.residual_zdworks));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), zdworks_1);

            // City Maps to Go
            Map<String, String> citymaps = new ArrayMap<>();
            citymaps.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.city_maps_togo));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), citymaps);

            // Camel Games
            Map<String, String> camel = new ArrayMap<>();
            camel.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.camel_games));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), camel);

            // Mafengwo (x3)
            Map<String, String> mafengwo_0 = new ArrayMap<>();
            mafengwo_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mafengwo_mobile));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mafengwo_0);

            Map<String, String> mafengwo_1 = new ArrayMap<>();
            mafengwo_1.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mafengwo_mobile));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mafengwo_1);

            Map<String, String> mafengwo_2 = new ArrayMap<>();
            mafengwo_2.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mafengwo_mobile));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mafengwo_2);

            // Telltale
            Map<String, String> telltale = new ArrayMap<>();
            telltale.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.telltale_games));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), telltale);

            // FishingJoy
            Map<String, String> fishingjoy = new ArrayMap<>();
            fishingjoy.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fishing_joy));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), fishingjoy);

            // FishingJoy 2
            Map<String, String> fishingjoy2 = new ArrayMap<>();
            fishingjoy2.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fishing_joy_2));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), fishingjoy2);

            // Boyaa
            Map<String, String> boyaa = new ArrayMap<>();
            boyaa.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.boyaa_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), boyaa);

            // QQ Game
            Map<String, String> qqgame = new ArrayMap<>();
            qqgame.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.qq_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), qqgame);

            // Nuan
            Map<String, String> nuanna = new ArrayMap<>();
            nuanna.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.nuan_new));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), nuanna);

            // Douguo
            Map<String, String> douguo = new ArrayMap<>();
            douguo.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.dou_guo));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), douguo);

            // Moqikaka (x2)
            Map<String, String> moqikaka_0 = new ArrayMap<>();
            moqikaka_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.moqikaka));
            moqikaka_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.moqikaka));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), moqikaka_0);

            // MOF
            Map<String, String> mof = new ArrayMap<>();
            mof.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.mof_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), mof);

            // Qihoo
            Map<String, String> qihoo = new ArrayMap<>();
            qihoo.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.qihoo_software));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), qihoo);

            // FC NES Game
            Map<String, String> fcnes_0 = new ArrayMap<>();
            fcnes_0.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fc_nes_game));
            fcnes_0.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fc_nes_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), fcnes_0);

            Map<String, String> fcnes_1 = new ArrayMap<>();
            fcnes_1.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fc_nes_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), fcnes_1);

            // LocoJoy
            Map<String, String> locojoy = new ArrayMap<>();
            locojoy.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.locojoy_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), locojoy);

            // Orange game
            Map<String, String> orangefarm = new ArrayMap<>();
            orangefarm.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.orange_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), orangefarm);

            // King2 game
            Map<String, String> aceplus = new ArrayMap<>();
            aceplus.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.king2_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), aceplus);

            // Cutt Company
            Map<String, String> cutt = new ArrayMap<>();
            cutt.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.cutt_company));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), cutt);

            // One nine eight game
            Map<String, String> onethreetwo = new ArrayMap<>();
            onethreetwo.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.onenineeight_game));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), onethreetwo);

            // Daxin residual
            Map<String, String> daxin = new ArrayMap<>();
            daxin.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.daxin_residual));
            daxin.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.daxin_residual));
            daxin.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.daxin_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), daxin);

            // Township residual
            Map<String, String> township = new ArrayMap<>();
            township.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.township_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), township);

            // FIFA residual
            Map<String, String> fifa = new ArrayMap<>();
            fifa.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.fifa_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), fifa);

            // Royal game residual
            Map<String, String> royal = new ArrayMap<>();
            royal.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.royal_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), royal);

            // Yiya residual
            Map<String, String> yiya = new ArrayMap<>();
            yiya.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.yiya_education_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), yiya);

            // Hot school game residual
            Map<String, String> hotschool = new ArrayMap<>();
            hotschool.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.hot_school_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), hotschool);

            // Hilik (x2)
            Map<String, String> hilik_0 = new ArrayMap<>();
            hilik_0.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.hilik_game_residual));
            hilik_0.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(R.string.hilik_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), hilik_0);

            Map<String, String> hotschool_1 = new ArrayMap<>();
            hotschool_1.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.hot_school_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), hotschool_1);

            Map<String, String> hotschool_2 = new ArrayMap<>();
            hotschool_2.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.hot_school_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), hotschool_2);

            // Qixiong
            Map<String, String> qixiong = new ArrayMap<>();
            qixiong.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.qixiong_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), qixiong);

            // Play crab
            Map<String, String> playcrab = new ArrayMap<>();
            playcrab.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.play_crab_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), playcrab);

            // Lakoo
            Map<String, String> lakoo = new ArrayMap<>();
            lakoo.put(
                    StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.lakoo_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), lakoo);

            // Joyce
            Map<String, String> joyce = new ArrayMap<>();
            joyce.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.joyce_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), joyce);

            // Spore miracle
            Map<String, String> spore = new ArrayMap<>();
            spore.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.spore_miracle_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), spore);

            // iU game
            Map<String, String> iu = new ArrayMap<>();
            iu.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.iu_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), iu);

            // Weckj game
            Map<String, String> weckj = new ArrayMap<>();
            weckj.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.weckj_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), weckj);

            // Yandex navigator
            Map<String, String> yandex = new ArrayMap<>();
            yandex.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.yandex_navigator_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), yandex);

            // Spil games
            Map<String, String> spil = new ArrayMap<>();
            spil.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.spil_games_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), spil);

            // Tiny scanner residual
            Map<String, String> tinyscanner = new ArrayMap<>();
            tinyscanner.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.tiny_scanner_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), tinyscanner);

            // Touchtao game
            Map<String, String> touchtap = new ArrayMap<>();
            touchtap.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.touchtao_game_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), touchtap);

            // Soul hunters residual
            Map<String, String> soulhunters = new ArrayMap<>();
            soulhunters.put(StringDecoder.decode(""),
                    scanner.context.getResources().getString(
                            R.string.soul_hunters_residual));
            dirToPublisherMap.put(
                    StringDecoder.decode(""), soulhunters);

            // Report a directory if none of its package patterns is installed
            for (String cacheDir : dirToPublisherMap.keySet()) {
                // Every directory is checked under every root, and it must be a non-empty
                // directory that is not an exact whitelist entry. Any exception anywhere in this
                // method, including a missing string resource, abandons the remaining directories;
                // items already posted are kept.
                for (String root : scanner.scanRoots) {
                    File targetDir = new File(root + cacheDir);
                    if (targetDir.isDirectory() &&
                            !isEmptyDir(targetDir.getAbsolutePath()) &&
                            !scanner.matchesRule(targetDir.getAbsolutePath(), null)) {
                        int matchCount = 0;
                        String publisherName = null;
                        // matchCount counts pattern and installed-package pairs across all
                        // patterns of the entry. A single hit anywhere suppresses the report.
                        Map<String, String> publisherEntry = dirToPublisherMap.get(cacheDir);
                        for (String pkgKey : publisherEntry.keySet()) {
                            // publisherName ends up as the label of the last pattern iterated, in
                            // ArrayMap order. For maps whose entries share one label, that is
                            // simply the label.
                            publisherName = publisherEntry.get(pkgKey);
                            // This is a nested loop over patterns and every installed package, so
                            // its cost grows with both counts.
                            for (String installedPkg : (Set<String>) scanner.knownPackages.keySet()) {
                                matchCount = JunkCleaner.matchesPattern(pkgKey, installedPkg)
                                        ? matchCount + 1 : matchCount;
                            }
                        }
                        // No installed package matched, so the directory is reported as a residue
                        // with its shell-measured size.
                        if (matchCount == 0) {
                            scanner.postPathEvent(targetDir.getAbsolutePath());
                            scanner.addResidualItem(targetDir, publisherName, publisherName,
                                    sizeOf(targetDir));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // catch all
        }
    }

    // ---------------------------------------------------------------
    // Event posting helpers
    // ---------------------------------------------------------------

    /**
     * Post currently-scanned path to the UI so the user sees live progress.
     */
    private void postPathEvent(String path) {
        // Only the cancel flag is checked, not the session id, so a superseded scanner can still
        // post progress paths until it is cancelled.
        if (!cancelled) {
            EventBus.getDefault().post(new TextWrapper(path));
        }
    }

    // ---------------------------------------------------------------
    // Report subdirectories whose prefixed name is not an installed package
    // ---------------------------------------------------------------
    private void scanMatchingDirs(String patternPrefix, String scanDirName,
                                  String suffix) {
        // Each subdirectory name under root+scanDirName is appended to patternPrefix and looked up
        // as an exact package key. Example: prefix "com.example." and subdirectory "game" is
        // reported unless "com.example.game" is installed.
        for (String root : scanRoots) {
            File target = new File(root + scanDirName);
            if (!target.exists() || !target.isDirectory()) continue;
            // An exception while listing or reporting one root skips the rest of that root only.
            try {
                File[] entries = target.listFiles();
                if (entries != null) {
                    for (File entry : entries) {
                        if (entry != null && entry.exists()) {
                            if (entry.isDirectory()) {
                                String fullKey = patternPrefix + entry.getName();
                                if (!knownPackages.containsKey(fullKey)) {
                                    // Empty and exactly whitelisted subdirectories are not
                                    // reported, and plain files in the scanned directory are
                                    // ignored.
                                    if (!isEmptyDir(entry.getAbsolutePath()) &&
                                            !matchesRule(entry.getAbsolutePath(), null)) {
                                        postPathEvent(entry.getAbsolutePath());
                                        addResidualItem(entry, suffix, suffix,
                                                sizeOf(entry));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    // ---------------------------------------------------------------
    // Log / unity / temp folder items
    // ---------------------------------------------------------------

    /**
     * Creates a LOG_FILES (category 5) item and posts it.
     */
    private void addLogFilesItem(Set paths) {
        // Category-5 item for the log files found by the root scan. Its size is the sum of
        // File.length over existing paths, and it is posted even at zero.
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.category = 5;
        item.logPaths = paths;
        item.title = context.getResources().getString(R.string.logFiles);
        long total = 0;
        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            File f = new File((String) iter.next());
            if (f.exists()) total += f.length();
        }
        item.size = total;
        item.displayType = 2;
        postJunkItem(item);
    }

    /**
     * Creates a UNITY_3D_FOLDER (category 2) item and posts it.
     */
    private void addUnityFolderItem(Set paths) {
        // Used for data subfolders of packages that are not installed. An empty set returns early,
        // and the item is posted only when the summed sizeOf is above zero.
        if (paths.size() == 0) return;
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.category = 2;
        item.folderPaths = paths;
        item.title = context.getResources().getString(R.string.unity_3d_folder);
        long dirSize = 0;
        for (Iterator iter = paths.iterator(); iter.hasNext(); ) {
            File f = new File((String) iter.next());
            if (f.exists()) dirSize += sizeOf(f);
        }
        item.size = dirSize;
        item.displayType = 2;
        if (dirSize > 0) {
            postJunkItem(item);
        }
    }

    // ---------------------------------------------------------------
    // Size of a file, or of a directory via the shell size reader
    // ---------------------------------------------------------------
    private static long sizeOf(File file) {
        // A null file counts as 0 and a regular file as its length. Anything else, directories and
        // missing paths alike, is sized by the shell reader from its path.
        return file == null ? 0L
                : file.isFile() ? file.length()
                : ShellSizeReader.getInstance().getSizeInBytes(file.getPath());
    }

    // ---------------------------------------------------------------
    // Utility: directory emptiness check
    // ---------------------------------------------------------------
    private static boolean isEmptyDir(String path) {
        // A null listing counts as empty, so missing paths, plain files and unreadable directories
        // all return true. Callers that require a non-empty directory therefore skip them.
        try {
            File dir = new File(path);
            File[] contents = dir.listFiles();
            return contents == null || contents.length == 0;
        } catch (OutOfMemoryError e) {
            // Running out of memory while listing a huge directory also reports it as empty, so it
            // is skipped instead of scanned.
            return true;
        }
    }

    // ---------------------------------------------------------------
    // Report a directory if no installed package matches the pattern
    // ---------------------------------------------------------------
    private void scanNamedDirs(String patternPrefix, String scanDirName,
                               String suffix) {
        // found becomes non-null if any installed package matches patternPrefix. The loop does not
        // stop early, but one match is enough to skip every root.
        Integer found = null;
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            if (JunkCleaner.matchesPattern(patternPrefix, pkg)) {
                found = 1;
            }
        }
        if (found != null) return;
        for (String root : scanRoots) {
            // The target root+scanDirName is the only candidate per root, and it is reported when
            // non-empty and not exactly whitelisted.
            File target = new File(root + scanDirName);
            if (target.exists() && target.isDirectory()) {
                try {
                    if (!isEmptyDir(target.getAbsolutePath()) &&
                            !matchesRule(target.getAbsolutePath(), null)) {
                        postPathEvent(target.getAbsolutePath());
                        addResidualItem(target, suffix, suffix,
                                sizeOf(target));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Creates a SYSTEM_CACHE (category 7) item and posts it.
     */
    private void addSystemCacheItem(Set paths) {
        // Category-7 item posted by the per-package scan. Like the log item, it sums File.length
        // over existing paths and is posted even when the total is zero.
        JunkItem item = new JunkItem(2, null, 0, null, 2, true, null, null, null, null);
        item.category = 7;
        item.systemCachePaths = paths;
        item.title = context.getResources().getString(R.string.system_cache);
        long total = 0;
        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            File f = new File((String) iter.next());
            if (f.exists()) total += f.length();
        }
        item.size = total;
        item.displayType = 2;
        postJunkItem(item);
    }

    // ---------------------------------------------------------------
    // True if an entry of a matching residual rule belongs to an installed package
    // ---------------------------------------------------------------
    private boolean hasExcludedMatch(String path) {
        // Scans every path-rule key, not just the one passed in. Any key that
        // JunkCleaner.isPathPrefix accepts for path, and whose entries include an installed
        // package, makes the result true. Exceptions are printed and treated as no match.
        try {
            for (String rulePath : (Set<String>) residualPathRules.keySet()) {
                if (JunkCleaner.isPathPrefix(path, rulePath)) {
                    for (FileInfo rule : (List<FileInfo>) residualPathRules.get(rulePath)) {
                        if (isKnownPackage(rule.packageName)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // ---------------------------------------------------------------
    // Send stage-complete callbacks to UI
    // ---------------------------------------------------------------
    static void notifyStageDone(JunkScanner scanner) {
        // Posts stage code 4 at the end of the all-scan worker, only for the current, uncancelled
        // session. cancel() posts the same code unconditionally.
        if (scanner.sessionId == sSessionId &&
                !scanner.cancelled) {
            EventBus.getDefault().post(new IntWrapper(4));
        }
    }

    // ---------------------------------------------------------------
    // Collect matching files and empty directories under a directory
    // ---------------------------------------------------------------
    private void collectDeletable(File dir) {
        // Collector used by scanAll for rules marked wholeDirectory. Files are added only when
        // their path ends with the decoded suffix, and directories are descended.
        if (cancelled) return;

        if (!dir.exists()) return;

        if (dir.isFile()) {
            String path = dir.getAbsolutePath();
            if (!TextUtils.isEmpty(path) &&
                    dir.getAbsolutePath().endsWith(StringDecoder.decode(""))) {
                pendingPaths.add(dir.getAbsolutePath());
            }
        } else {
            // Non-empty directories are never added, so only matching files and empty leaf
            // directories reach pendingPaths. Example: a tree with a matching file f, a
            // non-matching file g and an empty folder e yields {f, e}.
            try {
                File[] children = dir.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        collectDeletable(child);
                    }
                } else {
                    // This branch also catches directories whose listing is null, such as
                    // unreadable ones, and adds them.
                    pendingPaths.add(dir.getAbsolutePath());
                }
            } catch (OutOfMemoryError e) {
                // ignore
            }
        }
    }

    /**
     * Creates a TEMP_FILES (category 6) item and posts it.
     */
    private void addTempFilesItem(Set paths) {
        // Category-6 item for the temp files found by the root scan, sized and posted the same way
        // as the log item.
        JunkItem item = new JunkItem(10, null, 0, null, 2, true, null, null, null, null);
        item.category = 6;
        item.tempPaths = paths;
        item.title = context.getResources().getString(R.string.tempFiles);
        long total = 0;
        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            File f = new File((String) iter.next());
            if (f.exists()) total += f.length();
        }
        item.size = total;
        item.displayType = 2;
        postJunkItem(item);
    }

    // ---------------------------------------------------------------
    // Check if a package name (or any '+'-joined part) is installed
    // ---------------------------------------------------------------
    private boolean isKnownPackage(String packageName) {
        // Null or empty names are never known.
        boolean isKnown = false;
        // When the decoded separator occurs in the name, the name is split on '+' and each trimmed
        // part is looked up; one installed part is enough. Example: "a.one+b.two" is known if
        // "b.two" is a key.
        if (!TextUtils.isEmpty(packageName) &&
                packageName.indexOf(StringDecoder.decode("")) != -1) {
            String[] parts = packageName.split("\\+");
            if (parts == null) return isKnown;
            for (String part : parts) {
                if (!TextUtils.isEmpty(part) &&
                        knownPackages.containsKey(part.trim())) {
                    return true;
                }
            }
        } else if (!TextUtils.isEmpty(packageName) &&
                knownPackages.containsKey(packageName)) {
            // Without the separator, the whole name must be an exact key.
            isKnown = true;
        }
        return isKnown;
    }

    // ---------------------------------------------------------------
    // Reset size state and query the size of every installed package
    // ---------------------------------------------------------------
    static void initScan(JunkScanner scanner) {
        // Resets the counters the wait loop reads before any query is issued, so replies counted
        // for this run start from zero.
        try {
            scanner.sizeCalcDone = false;
            scanner.bytesSoFar = 0;
            scanner.totalSize = 0;
            scanner.packagesQueried = 0;
            scanner.sizeStartTime = System.currentTimeMillis();

            // Sizes are queried one package at a time through reflection. On newer API levels the
            // whole step is skipped by marking it done, since isUsageAccessGranted returns false.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || isUsageAccessGranted(scanner.context)) {
                for (String pkg : (Set<String>) scanner.knownPackages.keySet()) {
                    // Returning here leaves sizeCalcDone false, but cancel() has already set it
                    // true, so the wait loop still ends.
                    if (scanner.cancelled) return;
                    scanner.queryPackageSize(pkg);
                }
            } else {
                // skip size calculation
                scanner.sizeCalcDone = true;
            }
        } catch (Exception e) {
            // Any exception marks the step done, so the wait loop exits at once instead of running
            // to its 30-second limit.
            scanner.sizeCalcDone = true;
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------
    // Recursive path collector — adds all files, then directory itself
    // ---------------------------------------------------------------
    private void collectAllFiles(File path) {
        // Collector for whole-tree removal: every file and every directory, including the starting
        // one, is added. Example: a folder d holding a file f and an empty folder e yields {f, e,
        // d}.
        if (cancelled) return;
        if (!path.exists()) return;

        if (path.isFile()) {
            pendingPaths.add(path.getAbsolutePath());
        } else {
            try {
                File[] children = path.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        collectAllFiles(child);
                    }
                }
                // The directory is added after its children, even when it is empty or its listing
                // is null. Only an OutOfMemoryError while listing leaves it out.
                pendingPaths.add(path.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                // ignore
            }
        }
    }

    // ---------------------------------------------------------------
    // Saved residual entries of removed apps and path-pattern residual rules
    // ---------------------------------------------------------------
    static void scanCustomRules(JunkScanner scanner) throws JSONException {
        // First step on the residual worker. It handles saved residual entries of apps not covered
        // by CacheApplication's cache rules, then every path-pattern residual rule. A
        // JSONException from malformed saved data propagates and skips both parts; the worker logs
        // it and moves on.
        Map<String, String> customRules = new HashMap<>();
        if (scanner.cancelled) return;

        SharedPreferences prefs = CacheApplication.getInstance().getPrefs();
        // The saved JSON is read from the app preferences under RESIDUAL_ENTRIES_KEY. Both the
        // default and a decoded sentinel value mean nothing is saved.
        String extraCacheJson = prefs.getString(
                CacheApplication.getInstance().RESIDUAL_ENTRIES_KEY, StringDecoder.decode(""));
        if (!TextUtils.isEmpty(extraCacheJson) &&
                !extraCacheJson.equals(StringDecoder.decode(""))) {
            JSONArray entries = new JSONArray(extraCacheJson);
            for (int i = 0; i < entries.length(); i++) {
                // Each object must have both decoded keys, or getString throws and the whole
                // method stops.
                JSONObject obj = entries.getJSONObject(i);
                String pkgKey = obj.getString(StringDecoder.decode(""));
                String pkgVal = obj.getString(StringDecoder.decode(""));
                // Entries whose package has cache rules in CacheApplication are dropped. A
                // repeated package keeps the value of its last entry.
                if (!CacheApplication.getInstance().getCacheRulesByPackage()
                        .containsKey(pkgKey)) {
                    customRules.put(pkgKey, pkgVal);
                }
            }
        }

        // Saved entries that are no longer installed
        Iterator iterator = customRules.keySet().iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            if (scanner.cancelled) return;
            String pkgName = (String) iterator.next();
            if (TextUtils.isEmpty(pkgName)) continue;
            // The key is trimmed before lookups, so a saved key with surrounding spaces fails the
            // null check below and is skipped.
            pkgName = pkgName.trim();
            if (customRules.get(pkgName) == null) continue;
            String label = customRules.get(pkgName);
            // Only packages that have residual rules can produce items.
            if (!scanner.residualRules.containsKey(pkgName)) continue;
            for (DeviceInfo rule : scanner.residualRules.get(pkgName)) {
                Integer alreadyFound = null;
                // A rule is skipped when its path, under any root, is an exact whitelist entry.
                for (String root : scanner.scanRoots) {
                    if (scanner.matchesRule(root + rule.path, null)) {
                        alreadyFound = 1;
                        break;
                    }
                }
                if (alreadyFound != null) continue;
                // pathType 0 marks a literal path. It is reported under every root where it
                // exists, with the package name as description and the saved value as label.
                if (rule.pathType == 0) {
                    scanner.postPathEvent(rule.path);
                    for (String root : scanner.scanRoots) {
                        File target = new File(root + rule.path);
                        long ruleSize = sizeOf(target);
                        if (target.exists()) {
                            scanner.addResidualItem(target, pkgName, label,
                                    ruleSize);
                        }
                    }
                } else {
                    // Other rule types are patterns. A pattern shadowed by the whitelist, as
                    // decided by matchesRule with the package's rule list, is skipped.
                    Integer found = null;
                    for (String root : scanner.scanRoots) {
                        if (scanner.matchesRule(root + rule.path,
                                scanner.residualRules.get(pkgName))) {
                            found = 1;
                            break;
                        }
                    }
                    if (found != null) continue;
                    try {
                        // scanRuleWithLabel receives the package name as its label argument and
                        // the saved value as key, which lines the item fields up with the literal
                        // branch above. Its exceptions are only printed, so one bad rule does not
                        // stop the loop.
                        scanner.scanRuleWithLabel(rule, pkgName, label);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }

        // Path-pattern residual rules
        for (String key : (Set<String>) scanner.residualPathRules.keySet()) {
            // Second part: path-pattern rules. isExcluded flags a rule whose path is an exact
            // whitelist entry under any root.
            Integer isExcluded = null;
            if (scanner.cancelled) return;
            if (TextUtils.isEmpty(key)) continue;
            // Same trimming rule as above: a key with surrounding spaces fails the lookup and is
            // skipped.
            String rulePath = key.trim();
            if (scanner.residualPathRules.get(rulePath) == null) continue;
            for (String root : scanner.scanRoots) {
                if (scanner.matchesRule(root + rulePath, null)) {
                    isExcluded = 1;
                    break;
                }
            }
            if (isExcluded != null) continue;

            Integer pkgFound = null;
            // A rule is dropped when any of its entries belongs to an installed package, either by
            // package name or by a trimmed, lower-cased name equal to an installed label. A rule
            // path holding the decoded marker more than once breaks out before those checks and is
            // not dropped here.
            for (FileInfo entry : (List<FileInfo>) scanner.residualPathRules.get(rulePath)) {
                if (rulePath.indexOf(StringDecoder.decode("")) != -1
                        && rulePath.lastIndexOf(StringDecoder.decode(""))
                        != rulePath.indexOf(StringDecoder.decode(""))) {
                    break;
                }
                if (scanner.isKnownPackage(entry.packageName)) {
                    pkgFound = 1;
                    break;
                }
                if (!TextUtils.isEmpty(entry.name)) {
                    String lower = entry.name.trim().toLowerCase();
                    if (!TextUtils.isEmpty(lower) &&
                            scanner.knownPackages.containsValue(lower)) {
                        pkgFound = 1;
                        break;
                    }
                }
            }
            if (pkgFound != null) continue;

            // Each root is tried with a separator inserted between root and rule path.
            // matchedPaths collects the concrete hits for this root.
            for (String root : scanner.scanRoots) {
                String fullPath = root + File.separator + rulePath;
                List<String> matchedPaths = new ArrayList<>();

                // Two or more markers: the whole rooted path, with markers removed, becomes one
                // regex. It is applied to the absolute paths of the entries in the parent of the
                // text before the first marker.
                if (fullPath.indexOf(StringDecoder.decode("")) != -1 &&
                        rulePath.lastIndexOf(StringDecoder.decode("")) !=
                                rulePath.indexOf(StringDecoder.decode(""))) {
                    String match = fullPath.substring(fullPath.indexOf(StringDecoder.decode("")))
                            .replace(StringDecoder.decode(""), "");
                    String basePath = fullPath.substring(
                            0, fullPath.indexOf(StringDecoder.decode("")));
                    String pattern = fullPath.replace(StringDecoder.decode(""), "");
                    if ((File.separator + rulePath).split(StringDecoder.decode("")) != null) {
                        try {
                            // parentDir keeps its trailing separator. Listing it finds the
                            // siblings of the partial name that precedes the first marker.
                            String parentDir = basePath.substring(
                                    0, basePath.lastIndexOf(File.separator) + 1);
                            File[] children = new File(parentDir).listFiles();
                            if (children != null && children.length != 0) {
                                for (File child : children) {
                                    if (scanner.cancelled) return;
                                    if (child != null && child.exists()) {
                                        Pattern pat = Pattern.compile(pattern);
                                        scanner.pathHelper.stripPrefix(scanner.scanRoots,
                                                child.getAbsolutePath());
                                        // A matching child is kept unless the part of its path
                                        // after basePath is itself an installed package name. The
                                        // kept paths are reported with a fixed resource label.
                                        if (pat.matcher(child.getAbsolutePath()).find()) {
                                            match = child.getAbsolutePath().substring(basePath.length());
                                            if (!scanner.isKnownPackage(match)) {
                                                matchedPaths.add(child.getAbsolutePath());
                                            }
                                        }
                                    }
                                }
                                try {
                                    if (matchedPaths.size() > 0) {
                                        for (String matPath : matchedPaths) {
                                            File matFile = new File(matPath);
                                            if (matFile.exists()) {
                                                scanner.postPathEvent(fullPath);
                                                scanner.addResidualItem(matFile, match,
                                                        scanner.context.getResources()
                                                                .getString(R.string.mobisystems_residual_files),
                                                        sizeOf(matFile));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // ignore
                        }
                    }
                } else {
                    // One marker: the children of the directory before the marker are tested
                    // against a regex built from the rule segments, and each hit produces a
                    // concrete path.
                    if (fullPath.indexOf(StringDecoder.decode("")) != -1) {
                        String basePath = fullPath.substring(
                                0, fullPath.indexOf(StringDecoder.decode("")));
                        String[] pathSegments = (File.separator + rulePath)
                                .split(StringDecoder.decode(""));
                        if (pathSegments == null) continue;
                        try {
                            File[] children = new File(basePath).listFiles();
                            if (children != null && children.length != 0) {
                                for (File child : children) {
                                    if (scanner.cancelled) return;
                                    if (child == null || !child.exists()) continue;
                                    String strippedPath = scanner.pathHelper.stripPrefix(
                                            scanner.scanRoots, child.getAbsolutePath());
                                    // The regex joins the segments up to and including the first
                                    // one that starts with the marker, then drops the marker.
                                    // Example: segments p, q, Mr, s, with Mr starting with the
                                    // marker, give a regex over p, q, r; s is not part of the
                                    // match.
                                    StringBuilder patternBuilder = new StringBuilder();
                                    for (int i = 0; i < pathSegments.length; i++) {
                                        if (scanner.cancelled) return;
                                        if (!TextUtils.isEmpty(pathSegments[i])) {
                                            patternBuilder.append(
                                                    StringDecoder.decode("") + pathSegments[i]);
                                        }
                                        if (pathSegments[i].startsWith(StringDecoder.decode("")))
                                            break;
                                    }
                                    String regexPattern = patternBuilder.toString().replace(
                                            StringDecoder.decode(""), "");
                                    if (!Pattern.compile(regexPattern).matcher(strippedPath).find()) {
                                        continue;
                                    }
                                    // For a matching child, each marker segment is replaced by the
                                    // child's name and the rest are kept. So p, q, Mr, s becomes
                                    // p, q, <child name>, s, joined with the decoded separator and
                                    // prefixed with root.
                                    StringBuilder resPatternBuilder = new StringBuilder();
                                    String[] resolvedSegments = new String[pathSegments.length];
                                    for (int i = 0; i < pathSegments.length; i++) {
                                        if (scanner.cancelled) return;
                                        if (!TextUtils.isEmpty(pathSegments[i]) &&
                                                pathSegments[i].startsWith(StringDecoder.decode(""))) {
                                            resolvedSegments[i] = child.getName();
                                        } else {
                                            resolvedSegments[i] = pathSegments[i];
                                        }
                                    }
                                    for (String seg : resolvedSegments) {
                                        if (!TextUtils.isEmpty(seg)) {
                                            resPatternBuilder.append(new StringBuilder()
                                                    .append(StringDecoder.decode(""))
                                                    .append(seg).toString());
                                        }
                                    }
                                    matchedPaths.add(root + resPatternBuilder.toString());
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // ignore
                        }
                    }

                    // Concrete matches are reported with the first non-null entry's package name
                    // and name. The literal fallback below is then skipped for this root.
                    if (matchedPaths.size() > 0) {
                        for (String matPath : matchedPaths) {
                            File matFile = new File(matPath);
                            if (matFile.exists()) {
                                scanner.postPathEvent(fullPath);
                                long size = sizeOf(matFile);
                                FileInfo firstEntry = null;
                                Iterator entryIter = ((List) scanner.residualPathRules.get(rulePath)).iterator();
                                // The empty loop body just advances to the first non-null entry of
                                // the rule.
                                while (entryIter.hasNext() && (firstEntry = (FileInfo) entryIter.next()) == null) {
                                }
                                // hasExcludedMatch checks all rule keys it accepts as prefixes, so
                                // an installed package in a related rule also blocks the report.
                                if (firstEntry != null && !scanner.hasExcludedMatch(rulePath)) {
                                    scanner.addResidualItem(matFile, firstEntry.packageName, firstEntry.name, size);
                                }
                            }
                        }
                        continue;
                    }
                    // With no marker, or no concrete match, the rooted rule path itself is
                    // reported when it exists.
                    File srcFile = new File(fullPath);
                    if (srcFile.exists()) {
                        scanner.postPathEvent(fullPath);
                        long size = sizeOf(srcFile);
                        FileInfo firstEntry = null;
                        Iterator entryIter = ((List) scanner.residualPathRules.get(rulePath)).iterator();
                        while (entryIter.hasNext() && (firstEntry = (FileInfo) entryIter.next()) == null) {
                        }
                        if (firstEntry != null && !scanner.hasExcludedMatch(rulePath)) {
                            scanner.addResidualItem(srcFile, firstEntry.packageName, firstEntry.name, size);
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Notify UI: scan batch done
    // ---------------------------------------------------------------
    static void notifyScanComplete(JunkScanner scanner) {
        // Posts stage code 3 when the residual worker finishes, for the current, uncancelled
        // session only.
        if (scanner.sessionId == sSessionId &&
                !scanner.cancelled) {
            EventBus.getDefault().post(new IntWrapper(3));
        }
    }

    // ---------------------------------------------------------------
    // Custom items: add user-defined cache directories
    // ---------------------------------------------------------------
    private void addConfiguredItems() {
        // Reports user-configured paths from ItemListStore as one category-41 item. Each config
        // needs a non-empty path that exists.
        groupSize = 0L;
        // A null list would throw here; scanAll wraps this call and ignores any exception.
        ArrayList<CacheDirConfig> configs = ItemListStore.loadItems(context);
        if (configs.size() > 0) {
            // A single new set is shared by all configs, so the item lists every collected path of
            // every config.
            pendingPaths = new HashSet();
            for (CacheDirConfig config : configs) {
                if (cancelled) return;
                if (config == null || TextUtils.isEmpty(config.path)) continue;
                File dir = new File(config.path);
                if (!dir.exists()) continue;

                // The configured path's full size goes into groupSize even when only part of it is
                // collected. Example: a 3 MB folder with one matching 10 KB file, plus a 1 MB
                // single file, gives a size of 4 MB for a set of two paths.
                groupSize += sizeOf(dir);
                if (dir.isDirectory()) {
                    // recursive being false means topOnly, so only the folder's own files are
                    // checked.
                    collectConfiguredFiles(config.path, config, !config.recursive);
                    // addPath adds the folder itself to the set, after its contents.
                    if (config.addPath) {
                        pendingPaths.add(config.path);
                    }
                } else {
                    pendingPaths.add(config.path);
                }
            }
            // Cancelling mid-loop returns before this point, so no partial item is posted.
            if (pendingPaths.size() > 0) {
                JunkItem item = new JunkItem(
                        2, null, 0, null, 2, true, null, "", "", null);
                item.category = 41;
                item.uselessPaths = pendingPaths;
                item.size = groupSize;
                item.displayType = 2;
                postJunkItem(item);
            }
        }
    }

    // ---------------------------------------------------------------
    // Degoo cache
    // ---------------------------------------------------------------
    private void scanDegooCache() {
        // Collects the installed packages that match the publisher pattern. The same directory is
        // then reported differently depending on whether any were found.
        List<String> degooKey = new ArrayList();
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg)) {
                degooKey.add(pkg);
            }
        }
        // With matching packages, each existing non-empty directory is posted as app cache once
        // per matching package, so two matching packages give two items for the same directory.
        if (degooKey.size() > 0) {
            for (String root : scanRoots) {
                String degooPath = root + File.separator +
                        StringDecoder.decode("");
                File degooDir = new File(degooPath);
                if (degooDir.exists() && degooDir.isDirectory() &&
                        !isEmptyDir(degooDir.getAbsolutePath()) &&
                        !matchesRule(degooDir.getAbsolutePath(), null)) {
                    for (String key : degooKey) {
                        addCacheItem(degooDir, "", key,
                                context.getString(R.string.degoo_game_cache), true);
                    }
                }
            }
        } else {
            // Without matching packages, the directory is reported as a residue with a fixed
            // label.
            for (String root : scanRoots) {
                String degooPath = root + File.separator +
                        StringDecoder.decode("");
                File degooDir = new File(degooPath);
                if (degooDir.exists() && degooDir.isDirectory() &&
                        !isEmptyDir(degooDir.getAbsolutePath()) &&
                        !matchesRule(degooDir.getAbsolutePath(), null)) {
                    postPathEvent(degooDir.getAbsolutePath());
                    long size = sizeOf(degooDir);
                    String name = context.getResources().getString(
                            R.string.degoo_game_residual);
                    addResidualItem(degooDir, name, name, size);
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Brand residues: report dirs of brands with no installed package
    // ---------------------------------------------------------------
    private void scanBrandResidues() {
        // Each flag stays null while no installed package matches its brand pattern. A null flag
        // means that brand's directories are reported as residue.
        Integer hasGreenleaf = null;
        Integer hasHeroCraft = null;
        Integer hasMominis = null;
        Integer hasSinyee = null;
        Integer hasSixseven = null;
        // The tests form an else-if chain, so a package matching several patterns sets only the
        // first flag it reaches.
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg) ||
                    JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg)) {
                hasSixseven = 1;
            } else if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg)) {
                hasSinyee = 1;
            } else if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg)) {
                hasMominis = 1;
            } else if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg)) {
                hasHeroCraft = 1;
            } else if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg)) {
                hasGreenleaf = 1;
            }
        }

        if (hasSixseven == null) {
            for (String root : scanRoots) {
                File dirA = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (dirA.exists() && dirA.isDirectory() &&
                        !isEmptyDir(dirA.getAbsolutePath()) &&
                        !matchesRule(dirA.getAbsolutePath(), null)) {
                    postPathEvent(dirA.getAbsolutePath());
                    addResidualItem(dirA,
                            context.getResources().getString(R.string.sixseven_game_cache),
                            context.getResources().getString(R.string.sixseven_game_cache),
                            sizeOf(dirA));
                }
            }
        }
        if (hasSinyee == null) {
            for (String root : scanRoots) {
                File dirA = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (dirA.exists() && dirA.isDirectory() &&
                        !isEmptyDir(dirA.getAbsolutePath()) &&
                        !matchesRule(dirA.getAbsolutePath(), null)) {
                    postPathEvent(dirA.getAbsolutePath());
                    addResidualItem(dirA,
                            context.getResources().getString(R.string.sinyee_residual),
                            context.getResources().getString(R.string.sinyee_residual),
                            sizeOf(dirA));
                }
            }
        }
        if (hasMominis == null) {
            for (String root : scanRoots) {
                File dirA = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (dirA.exists() && dirA.isDirectory() &&
                        !isEmptyDir(dirA.getAbsolutePath()) &&
                        !matchesRule(dirA.getAbsolutePath(), null)) {
                    postPathEvent(dirA.getAbsolutePath());
                    addResidualItem(dirA,
                            context.getResources().getString(R.string.mominis_residual),
                            context.getResources().getString(R.string.mominis_residual),
                            sizeOf(dirA));
                }
            }
        }
        if (hasHeroCraft == null) {
            for (String root : scanRoots) {
                File dirA = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (dirA.exists() && dirA.isDirectory() &&
                        !isEmptyDir(dirA.getAbsolutePath()) &&
                        !matchesRule(dirA.getAbsolutePath(), null)) {
                    postPathEvent(dirA.getAbsolutePath());
                    addResidualItem(dirA,
                            context.getResources().getString(R.string.herocraft_residual),
                            context.getResources().getString(R.string.herocraft_residual),
                            sizeOf(dirA));
                }
            }
        }
        // This brand has two directories, each checked independently under every root.
        if (hasGreenleaf == null) {
            for (String root : scanRoots) {
                File dirA = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (dirA.exists() && dirA.isDirectory() &&
                        !isEmptyDir(dirA.getAbsolutePath()) &&
                        !matchesRule(dirA.getAbsolutePath(), null)) {
                    postPathEvent(dirA.getAbsolutePath());
                    addResidualItem(dirA,
                            context.getResources().getString(R.string.greenleaf_translator),
                            context.getResources().getString(R.string.greenleaf_translator),
                            sizeOf(dirA));
                }
                File dirB = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (dirB.exists() && dirB.isDirectory() &&
                        !isEmptyDir(dirB.getAbsolutePath()) &&
                        !matchesRule(dirB.getAbsolutePath(), null)) {
                    postPathEvent(dirB.getAbsolutePath());
                    addResidualItem(dirB,
                            context.getResources().getString(R.string.greenleaf_translator),
                            context.getResources().getString(R.string.greenleaf_translator),
                            sizeOf(dirB));
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // PokerCity cache
    // ---------------------------------------------------------------
    private void scanPokercityCache() {
        // Any installed package whose lower-cased name starts with the decoded prefix suppresses
        // the report.
        Integer found = null;
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            if (pkg != null && pkg.toLowerCase()
                    .startsWith(StringDecoder.decode(""))) {
                found = 1;
            }
        }
        if (found != null) return;

        for (String root : scanRoots) {
            File target = new File(root + File.separator +
                    StringDecoder.decode(""));
            if (target.exists() && target.isDirectory() &&
                    !isEmptyDir(target.getAbsolutePath()) &&
                    !matchesRule(target.getAbsolutePath(), null)) {
                postPathEvent(target.getAbsolutePath());
                addResidualItem(target,
                        context.getResources().getString(R.string.pokercity_residual),
                        context.getResources().getString(R.string.pokercity_residual),
                        sizeOf(target));
            }
        }
    }

    // ---------------------------------------------------------------
    // Yodawnla cache
    // ---------------------------------------------------------------
    private void scanYodawnlaCache() {
        // Same structure as the other single-directory residue checks, but using
        // JunkCleaner.matchesPattern. One match anywhere among installed packages suppresses the
        // report.
        Integer found = null;
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            found = JunkCleaner.matchesPattern(
                    StringDecoder.decode(""), pkg) ? Integer.valueOf(1) : found;
        }
        if (found != null) return;

        for (String root : scanRoots) {
            File target = new File(root + File.separator +
                    StringDecoder.decode(""));
            if (target.exists() && target.isDirectory() &&
                    !isEmptyDir(target.getAbsolutePath()) &&
                    !matchesRule(target.getAbsolutePath(), null)) {
                postPathEvent(target.getAbsolutePath());
                addResidualItem(target,
                        context.getResources().getString(R.string.yodawnla_game_cache),
                        context.getResources().getString(R.string.yodawnla_game_cache),
                        sizeOf(target));
            }
        }
    }

    // ---------------------------------------------------------------
    // Gameloft cache
    // ---------------------------------------------------------------
    private void scanGameloftCache() {
        // Identical structure, with its own pattern, directory and label.
        Integer found = null;
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            found = JunkCleaner.matchesPattern(
                    StringDecoder.decode(""), pkg) ? Integer.valueOf(1) : found;
        }
        if (found != null) return;

        for (String root : scanRoots) {
            File target = new File(root + File.separator +
                    StringDecoder.decode(""));
            if (target.exists() && target.isDirectory() &&
                    !isEmptyDir(target.getAbsolutePath()) &&
                    !matchesRule(target.getAbsolutePath(), null)) {
                postPathEvent(target.getAbsolutePath());
                addResidualItem(target,
                        context.getResources().getString(R.string.gameloft_game_cache),
                        context.getResources().getString(R.string.gameloft_game_cache),
                        sizeOf(target));
            }
        }
    }

    // ---------------------------------------------------------------
    // Check if any installed package matches the iCloud zone pattern
    // ---------------------------------------------------------------
    private boolean hasMatchingApp() {
        // Gates the zone-cache step in scanAll. It is true when any installed package matches the
        // pattern, and the loop has no early exit.
        boolean found = false;
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            found = JunkCleaner.matchesPattern(
                    StringDecoder.decode(""), pkg) ? true : found;
        }
        return found;
    }

    // ---------------------------------------------------------------
    // Tuomi and Aura caches
    // ---------------------------------------------------------------
    private void scanAuraCache() {
        // hasAura is an exact package key. The variant flag and the other flag come from pattern
        // matches, the latter accepting either of two patterns.
        boolean hasAura = knownPackages.containsKey(
                StringDecoder.decode(""));
        Integer hasTuomi = null;
        Integer hasAuraVariant = null;
        for (String pkg : (Set<String>) knownPackages.keySet()) {
            hasAuraVariant = JunkCleaner.matchesPattern(
                    StringDecoder.decode(""), pkg) ? Integer.valueOf(1) : hasAuraVariant;
            hasTuomi = JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg) ||
                    JunkCleaner.matchesPattern(StringDecoder.decode(""), pkg) ? Integer.valueOf(1) : hasTuomi;
        }

        // With no package of the first kind installed, its single directory is reported as a
        // residue.
        if (hasTuomi == null) {
            for (String root : scanRoots) {
                File dirA = new File(root + StringDecoder.decode(""));
                if (dirA.exists() && dirA.isDirectory() &&
                        !isEmptyDir(dirA.getAbsolutePath()) &&
                        !matchesRule(dirA.getAbsolutePath(), null)) {
                    postPathEvent(dirA.getAbsolutePath());
                    addResidualItem(dirA,
                            context.getResources().getString(R.string.tuomi_game),
                            context.getResources().getString(R.string.tuomi_game),
                            sizeOf(dirA));
                }
            }
        }

        // When neither the exact package nor a variant is installed, two directories are checked.
        // With only the exact package installed, a different single directory is checked instead,
        // and an installed variant reports nothing.
        if (!hasAura && hasAuraVariant == null) {
            for (String root : scanRoots) {
                File subDirA = new File(root + StringDecoder.decode(""));
                File subDirB = new File(root + StringDecoder.decode(""));
                if (subDirA.exists() && subDirA.isDirectory() &&
                        !isEmptyDir(subDirA.getAbsolutePath()) &&
                        !matchesRule(subDirA.getAbsolutePath(), null)) {
                    postPathEvent(subDirA.getAbsolutePath());
                    addResidualItem(subDirA,
                            context.getResources().getString(R.string.aura_game_cache),
                            context.getResources().getString(R.string.aura_game_cache),
                            sizeOf(subDirA));
                }
                if (subDirB.exists() && subDirB.isDirectory() &&
                        !isEmptyDir(subDirB.getAbsolutePath()) &&
                        !matchesRule(subDirB.getAbsolutePath(), null)) {
                    postPathEvent(subDirB.getAbsolutePath());
                    addResidualItem(subDirB,
                            context.getResources().getString(R.string.aura_game_cache),
                            context.getResources().getString(R.string.aura_game_cache),
                            sizeOf(subDirB));
                }
            }
        } else if (hasAura && hasAuraVariant == null) {
            for (String root : scanRoots) {
                File target = new File(root + StringDecoder.decode(""));
                if (target.exists() && target.isDirectory() &&
                        !isEmptyDir(target.getAbsolutePath()) &&
                        !matchesRule(target.getAbsolutePath(), null)) {
                    postPathEvent(target.getAbsolutePath());
                    addResidualItem(target,
                            context.getResources().getString(R.string.aura_game_cache),
                            context.getResources().getString(R.string.aura_game_cache),
                            sizeOf(target));
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // QQ game and MobiSystems residual scan
    // ---------------------------------------------------------------
    private void scanQqResidual() {
        // Counts installed packages of two publisher groups, the first matched by either of two
        // patterns. Each group's directories are reported only when its count is zero. Any
        // exception ends the method quietly.
        try {
            int qqCompanyCount = 0;
            int mobisystemsCount = 0;

            for (Iterator iter = knownPackages.keySet().iterator(); iter.hasNext(); ) {
                String pkg = (String) iter.next();
                if (JunkCleaner.matchesPattern(
                        StringDecoder.decode(""), pkg) ||
                        JunkCleaner.matchesPattern(
                                StringDecoder.decode(""), pkg)) {
                    qqCompanyCount++;
                }
                mobisystemsCount = JunkCleaner.matchesPattern(
                        StringDecoder.decode(""), pkg) ?
                        mobisystemsCount + 1 : mobisystemsCount;
            }

            if (qqCompanyCount == 0) {
                for (String root : scanRoots) {
                    File dirA = new File(root + File.separator +
                            StringDecoder.decode(""));
                    if (dirA.exists() && dirA.isDirectory() &&
                            !isEmptyDir(dirA.getAbsolutePath()) &&
                            !matchesRule(dirA.getAbsolutePath(), null)) {
                        postPathEvent(dirA.getAbsolutePath());
                        addResidualItem(dirA,
                                context.getResources().getString(R.string.qq_game_residual),
                                context.getResources().getString(R.string.qq_game_residual),
                                sizeOf(dirA));
                    }
                    // Under the second directory, each subdirectory whose name, with a decoded
                    // prefix, is not an installed package is reported as a residue, provided it is
                    // non-empty and not whitelisted.
                    File dirB = new File(root + File.separator +
                            StringDecoder.decode(""));
                    if (dirB.exists() && dirB.isDirectory()) {
                        File[] entries = dirB.listFiles();
                        for (File child : entries) {
                            if (child != null && child.isDirectory() &&
                                    !knownPackages.keySet().contains(
                                            StringDecoder.decode("") +
                                                    child.getName()) &&
                                    !isEmptyDir(child.getAbsolutePath()) &&
                                    !matchesRule(child.getAbsolutePath(), null)) {
                                postPathEvent(child.getAbsolutePath());
                                addResidualItem(child,
                                        context.getResources().getString(
                                                R.string.qq_game_residual),
                                        context.getResources().getString(
                                                R.string.qq_game_residual),
                                        sizeOf(child));
                            }
                        }
                    }
                }
            }

            // Second group: inside each non-empty directory, only subdirectories whose names match
            // the group's pattern are reported.
            if (mobisystemsCount == 0) {
                for (String root : scanRoots) {
                    File dirA = new File(root + StringDecoder.decode(""));
                    if (dirA.exists() && dirA.isDirectory() &&
                            !isEmptyDir(dirA.getAbsolutePath()) &&
                            !matchesRule(dirA.getAbsolutePath(), null)) {
                        File[] entries = dirA.listFiles();
                        if (entries == null || entries.length <= 0) continue;
                        for (File child : entries) {
                            if (child != null && child.exists() &&
                                    child.isDirectory() &&
                                    !isEmptyDir(child.getAbsolutePath()) &&
                                    !matchesRule(child.getAbsolutePath(), null) &&
                                    JunkCleaner.matchesPattern(
                                            StringDecoder.decode(""), child.getName())) {
                                postPathEvent(child.getAbsolutePath());
                                addResidualItem(child,
                                        context.getResources().getString(
                                                R.string.mobisystems_residual_files),
                                        context.getResources().getString(
                                                R.string.mobisystems_residual_files),
                                        sizeOf(child));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Count the path segments of a file.
     */
    protected final int countPathDepth(File file) {
        // Returns 0 for null or missing files. The first scan root found anywhere in the path is
        // cut from the front by its length, and the rest is split on the separator.
        try {
            if (file != null && file.exists()) {
                String path = file.getAbsolutePath();
                if (scanRoots != null) {
                    for (String root : scanRoots) {
                        if (path.indexOf(root) != -1) {
                            path = path.substring(root.length());
                            break;
                        }
                    }
                }
                // A leading separator gives an empty first element, which is counted. Example:
                // root "/sdcard" and file "/sdcard/a/b" leave "/a/b", split into "", "a", "b" for
                // depth 3; the root itself leaves "", depth 1.
                String[] parts = path.split(File.separator);
                return parts != null ? parts.length : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Signal that a batch of scanning is complete.
     */
    public final void notifyBatchDone() {
        // Posts stage code 2 when the rules worker finishes, for the current, uncancelled session
        // only.
        if (sessionId == sSessionId &&
                !cancelled) {
            EventBus.getDefault().post(new IntWrapper(2));
        }
    }

    /**
     * Scan a single residual rule pattern and report matching paths as app cache.
     */
    protected final void scanRule(DeviceInfo rule) {
        // Expands one pattern rule into concrete directories and posts each one as an app-cache
        // item. A rule path without the decoded marker is ignored.
        if (cancelled) return;
        if (rule.path.indexOf(StringDecoder.decode("")) == -1) return;

        // basePath is the literal part before the marker. Its children under each root are the
        // candidates for the marker segment.
        String basePath = rule.path.substring(0,
                rule.path.indexOf(StringDecoder.decode("")));
        String[] pathSegments = rule.path.split(StringDecoder.decode(""));
        if (pathSegments == null) return;

        for (String root : scanRoots) {
            if (cancelled) return;
            String rootedBase = root + basePath;
            File baseDir = new File(rootedBase);
            if (!baseDir.exists()) {
                basePath = rootedBase;
                continue;
            }
            File[] children = baseDir.listFiles();
            if (children == null || children.length == 0) continue;

            for (File child : children) {
                if (cancelled) return;
                if (child == null || !child.exists()) continue;
                // Candidates are matched on their root-relative path.
                String strippedPath = pathHelper.stripPrefix(
                        scanRoots, child.getAbsolutePath());
                // The regex spans the segments up to the first marker segment, with the marker
                // removed.
                StringBuilder patternBuilder = new StringBuilder();
                for (int i = 0; i < pathSegments.length; i++) {
                    if (cancelled) return;
                    if (!TextUtils.isEmpty(pathSegments[i])) {
                        patternBuilder.append(
                                StringDecoder.decode("") + pathSegments[i]);
                    }
                    if (pathSegments[i].startsWith(StringDecoder.decode(""))) break;
                }
                String regex = patternBuilder.toString().replace(
                        StringDecoder.decode(""), "");
                Pattern pat = Pattern.compile(regex);
                if (pat.matcher(strippedPath).find()) {
                    StringBuilder resPatternBuilder = new StringBuilder();
                    String[] resolvedSegments = new String[pathSegments.length];
                    // Marker segments are replaced by the child's name, giving the concrete path
                    // under the same root.
                    for (int i = 0; i < pathSegments.length; i++) {
                        if (cancelled) return;
                        if (!TextUtils.isEmpty(pathSegments[i]) &&
                                pathSegments[i].startsWith(StringDecoder.decode(""))) {
                            resolvedSegments[i] = child.getName();
                        } else {
                            resolvedSegments[i] = pathSegments[i];
                        }
                    }
                    for (String seg : resolvedSegments) {
                        if (!TextUtils.isEmpty(seg)) {
                            resPatternBuilder.append(
                                    StringDecoder.decode("") + seg);
                        }
                    }
                    File target = new File(root + resPatternBuilder.toString());
                    if (target.exists()) {
                        // The label falls back to a name looked up from the rule's package, then
                        // to a decoded default, as in addCacheItem.
                        String label = rule.name;
                        String tag = rule.packageName;
                        String desc = rule.description;
                        // rule.safe equal to 1 sets the boolean flag and numeric field 2; any
                        // other value gives false and 1.
                        boolean isJunk = 1 == rule.safe;
                        if (TextUtils.isEmpty(label)) {
                            label = NameResolver.lookupName(context, tag);
                            if (TextUtils.isEmpty(label)) {
                                label = StringDecoder.decode("");
                            }
                        }
                        String formatted = NameResolver.normalize(label)
                                .replaceAll("", "") +
                                context.getString(R.string.junk_suffix);

                        // Items from rules carry the original pattern in rulePath and have
                        // fromRule set, which distinguishes them from literal-path cache items.
                        JunkItem item = new JunkItem(
                                2, null, 0, tag,
                                isJunk ? 2 : 1, isJunk,
                                desc, formatted, target.getAbsolutePath(), null);
                        item.category = 0;
                        item.rulePath = rule.path;
                        item.fromRule = true;
                        final long dirSize = sizeOf(target);
                        item.size = dirSize;

                        // Posting follows addCacheItem: a directory needs at least one entry, and
                        // a file needs a positive size.
                        if (target.isDirectory()) {
                            try {
                                File[] entries = target.listFiles();
                                if (entries != null && entries.length > 0) {
                                    postJunkItem(item);
                                }
                            } catch (OutOfMemoryError e) {
                                // ignore
                            }
                        } else if (dirSize > 0) {
                            postJunkItem(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Like scanRule but reports matches as residues with the given label and key.
     */
    protected final void scanRuleWithLabel(DeviceInfo rule,
                                           String label, String key) {
        // Same expansion as scanRule, but each existing concrete path becomes a residue item, with
        // label as description and key as label.
        if (cancelled) return;
        if (rule.path.indexOf(StringDecoder.decode("")) == -1) return;

        String basePath = rule.path.substring(0,
                rule.path.indexOf(StringDecoder.decode("")));
        String[] pathSegments = rule.path.split(StringDecoder.decode(""));
        if (pathSegments == null) return;

        for (String root : scanRoots) {
            if (cancelled) return;
            String rootedBase = root + basePath;
            File baseDir = new File(rootedBase);
            if (!baseDir.exists()) {
                basePath = rootedBase;
                continue;
            }
            // An OutOfMemoryError while listing one root moves on to the next root.
            try {
                File[] children = baseDir.listFiles();
                if (children == null || children.length == 0) return;

                for (File child : children) {
                    if (cancelled) return;
                    if (child == null || !child.exists()) continue;
                    String strippedPath = pathHelper.stripPrefix(
                            scanRoots, child.getAbsolutePath());
                    StringBuilder patternBuilder = new StringBuilder();
                    for (int i = 0; i < pathSegments.length; i++) {
                        if (cancelled) return;
                        if (!TextUtils.isEmpty(pathSegments[i])) {
                            patternBuilder.append(
                                    StringDecoder.decode("") + pathSegments[i]);
                        }
                        if (pathSegments[i].startsWith(StringDecoder.decode(""))) break;
                    }
                    String regex = patternBuilder.toString().replace(
                            StringDecoder.decode(""), "");
                    Pattern pat = Pattern.compile(regex);
                    if (pat.matcher(strippedPath).find()) {
                        StringBuilder resPatternBuilder = new StringBuilder();
                        String[] resolvedSegments = new String[pathSegments.length];
                        for (int i = 0; i < pathSegments.length; i++) {
                            if (cancelled) return;
                            if (!TextUtils.isEmpty(pathSegments[i]) &&
                                    pathSegments[i].startsWith(StringDecoder.decode(""))) {
                                resolvedSegments[i] = child.getName();
                            } else {
                                resolvedSegments[i] = pathSegments[i];
                            }
                        }
                        for (String seg : resolvedSegments) {
                            if (!TextUtils.isEmpty(seg)) {
                                resPatternBuilder.append(
                                        StringDecoder.decode("") + seg);
                            }
                        }
                        File target = new File(root + resPatternBuilder.toString());
                        if (target.exists()) {
                            addResidualItem(target, label, key, sizeOf(target));
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                basePath = rootedBase;
            }
        }
    }

    // ---------------------------------------------------------------
    // Query per-package cache size via PackageManager
    // ---------------------------------------------------------------
    protected final void queryPackageSize(String packageName) {
        // Asks PackageManager's hidden size API, found by reflection, to report one package's
        // sizes to a CacheSizeObserver. Null names are ignored.
        if (packageName == null) return;
        try {
            // From API 17 the method also takes a user id, obtained by dividing the app's uid by
            // 100000, Android's per-user uid range. Example: uid 1010123 gives user 10.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                java.lang.reflect.Method method = packageManager.getClass()
                        .getDeclaredMethod(
                                StringDecoder.decode(""),
                                String.class, int.class,
                                IPackageStatsObserver.class);
                method.invoke(packageManager, packageName,
                        android.os.Process.myUid() / 100000,
                        new CacheSizeObserver(this, packageName, runningProcesses));
            } else {
                java.lang.reflect.Method method = packageManager.getClass()
                        .getDeclaredMethod(
                                StringDecoder.decode(""),
                                String.class,
                                IPackageStatsObserver.class);
                method.invoke(packageManager, packageName,
                        new CacheSizeObserver(this, packageName, runningProcesses));
            }
        } catch (Exception e) {
            // Any reflection failure marks the whole size step done, so the wait loop stops even
            // though other packages may still reply.
            sizeCalcDone = true;
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------
    // Per-package data directories: caches, logs and residues
    // ---------------------------------------------------------------
    protected final synchronized void scanTencentCache() {
        // Walks the package-named folders under one data directory on every root. It posts cache
        // items for installed packages and collects the folders of uninstalled ones into
        // deletePaths. Both local sets accumulate across roots and are posted once at the end, and
        // the method is synchronized with scanAll so the two never reuse pendingPaths at the same
        // time.
        Set deletePaths = new HashSet();      // dirs of packages that are not installed
        Set systemCachePaths = new HashSet(); // system cache items

        for (String root : scanRoots) {
            String tencentDir = root + File.separator +
                    StringDecoder.decode("");
            File tencentDirFile = new File(tencentDir);
            if (!tencentDirFile.exists()) continue;

            // An OutOfMemoryError anywhere in one root's walk abandons the rest of that root; the
            // paths collected so far are still posted.
            try {
                File[] pkgEntries = tencentDirFile.listFiles();
                if (pkgEntries == null || pkgEntries.length == 0) continue;

                for (File pkgEntry : pkgEntries) {
                    if (cancelled) return;
                    if (pkgEntry == null) continue;
                    if (!pkgEntry.exists()) continue;
                    String pkgName = pkgEntry.getName();
                    if (TextUtils.isEmpty(pkgName)) continue;

                    // ---- Package-prefixed game dirs ----
                    if (tryAddPackageDir(pkgName, tencentDir,
                            StringDecoder.decode(""),
                            context.getString(R.string.tencent_game_cache),
                            context.getString(R.string.tencent_game_residual))) {
                        // The two prefix checks run first, and a directory handled by either one
                        // skips all other checks for this entry.
                        continue;
                    }

                    if (tryAddPackageDir(pkgName, tencentDir,
                            StringDecoder.decode(""),
                            context.getString(R.string.tencent_game_cache),
                            context.getString(R.string.qq_game_residual))) {
                        continue;
                    }

                    // ---- Useless game cache of packages that are not installed ----
                    if (JunkCleaner.matchesPattern(
                            StringDecoder.decode(""), pkgName) &&
                            !isKnownPackage(pkgName)) {
                        // Uninstalled packages matching the game pattern are also collected as a
                        // whole tree into a useless-cache item. Unlike the prefix checks, this
                        // does not stop the remaining checks for the entry.
                        File pkgSubDir = new File(tencentDir + File.separator + pkgName);
                        if (pkgSubDir.exists() &&
                                !matchesRule(pkgSubDir.getAbsolutePath(), null) &&
                                !isEmptyDir(pkgSubDir.getAbsolutePath())) {
                            // pendingPaths is replaced here, inside the lock held by this
                            // synchronized method.
                            pendingPaths = new HashSet();
                            postPathEvent(pkgName);
                            collectAllFiles(pkgSubDir);
                            addUselessItem(pendingPaths, pkgSubDir,
                                    new KeyValueBean(pkgSubDir.getAbsolutePath(),
                                            context.getString(R.string.useless_game_cache)));
                        }
                    }

                    // ---- Cache sub dirs; tracks whether all of them are empty ----
                    boolean allEmpty = true;
                    // Each known subfolder follows one rule: whitelisted or missing subfolders are
                    // ignored, installed packages get a cache item, and others go to deletePaths.
                    File cacheDir = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    // allEmpty stays true only if all six subfolders checked in this group are
                    // missing, whitelisted or empty.
                    if (cacheDir.exists() &&
                            !matchesRule(cacheDir.getAbsolutePath(), null)) {
                        if (!isEmptyDir(cacheDir.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(cacheDir, "", pkgName,
                                    context.getString(R.string.cache_name), true);
                        } else {
                            deletePaths.add(cacheDir.getAbsolutePath());
                        }
                    }

                    File imageDir = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (imageDir.exists() &&
                            !matchesRule(imageDir.getAbsolutePath(), null)) {
                        if (!isEmptyDir(imageDir.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(imageDir, "", pkgName,
                                    context.getString(R.string.image_cache_name), true);
                        } else {
                            deletePaths.add(imageDir.getAbsolutePath());
                        }
                    }

                    File videoDir = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (videoDir.exists() &&
                            !matchesRule(videoDir.getAbsolutePath(), null)) {
                        if (!isEmptyDir(videoDir.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(videoDir, "", pkgName,
                                    context.getString(R.string.video_cache_name), true);
                        } else {
                            deletePaths.add(videoDir.getAbsolutePath());
                        }
                    }

                    File imageDir2 = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (imageDir2.exists() &&
                            !matchesRule(imageDir2.getAbsolutePath(), null)) {
                        if (!isEmptyDir(imageDir2.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(imageDir2, "", pkgName,
                                    context.getString(R.string.image_cache_name), true);
                        } else {
                            deletePaths.add(imageDir2.getAbsolutePath());
                        }
                    }

                    File cacheDir2 = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (cacheDir2.exists() &&
                            !matchesRule(cacheDir2.getAbsolutePath(), null)) {
                        if (!isEmptyDir(cacheDir2.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(cacheDir2, "", pkgName,
                                    context.getString(R.string.cache_name), true);
                        } else {
                            deletePaths.add(cacheDir2.getAbsolutePath());
                        }
                    }

                    File cacheDir3 = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (cacheDir3.exists() &&
                            !matchesRule(cacheDir3.getAbsolutePath(), null)) {
                        if (!isEmptyDir(cacheDir3.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(cacheDir3, "", pkgName,
                                    context.getString(R.string.cache_name), true);
                        } else {
                            deletePaths.add(cacheDir3.getAbsolutePath());
                        }
                    }

                    File cacheDir4 = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (cacheDir4.exists() &&
                            !matchesRule(cacheDir4.getAbsolutePath(), null)) {
                        if (!isEmptyDir(cacheDir4.getAbsolutePath())) {
                            allEmpty = false;
                        }
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(cacheDir4, "", pkgName,
                                    context.getString(R.string.cache_name), true);
                        } else {
                            deletePaths.add(cacheDir4.getAbsolutePath());
                        }
                    }

                    // ---- System cache dir, only when the dirs above are empty ----
                    if (allEmpty && isProtectedPath(pkgName,
                            StringDecoder.decode("") + File.separator + pkgName
                                    + StringDecoder.decode(""), root)) {
                        // The system cache folder is considered only when those subfolders are all
                        // empty and isProtectedPath allows it. On API above 22, an installed
                        // package adds it to systemCachePaths unless JunkCleaner exempts that
                        // package; on older versions only the folders of uninstalled packages are
                        // collected.
                        File systemCacheDir = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (systemCacheDir.exists() &&
                                !matchesRule(systemCacheDir.getAbsolutePath(), null)) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                if (!isKnownPackage(pkgName)) {
                                    deletePaths.add(systemCacheDir.getAbsolutePath());
                                } else if (!JunkCleaner.getCacheExemptPackages().contains(pkgName)) {
                                    systemCachePaths.add(systemCacheDir.getAbsolutePath());
                                }
                            } else if (!isKnownPackage(pkgName)) {
                                deletePaths.add(systemCacheDir.getAbsolutePath());
                            }
                        }
                    }

                    // hasContent starts false. Only a non-empty subfolder for packages matching
                    // JunkCleaner.matchesAnyPattern sets it, and then the whole next block of
                    // subfolder checks is skipped.
                    boolean hasContent = false;
                    if (JunkCleaner.matchesAnyPattern(pkgName)) {
                        File extraCacheDir = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (extraCacheDir.exists() &&
                                !matchesRule(extraCacheDir.getAbsolutePath(), null)) {
                            if (!isEmptyDir(extraCacheDir.getAbsolutePath())) {
                                hasContent = true;
                            }
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(extraCacheDir, "", pkgName,
                                        context.getString(R.string.cache_name), true);
                            } else {
                                deletePaths.add(extraCacheDir.getAbsolutePath());
                            }
                        }
                    }

                    if (!hasContent) {
                        if (JunkCleaner.matchesPattern(StringDecoder.decode(""), pkgName)) {
                            File matchedCacheDir = new File(tencentDir + File.separator +
                                    pkgName + StringDecoder.decode(""));
                            if (matchedCacheDir.exists() &&
                                    !matchesRule(matchedCacheDir.getAbsolutePath(), null)) {
                                if (isKnownPackage(pkgName)) {
                                    addCacheItem(matchedCacheDir, "", pkgName,
                                            context.getString(R.string.cache_name), true);
                                } else {
                                    deletePaths.add(matchedCacheDir.getAbsolutePath());
                                }
                            }
                            File matchedCacheDir2 = new File(tencentDir + File.separator +
                                    pkgName + StringDecoder.decode(""));
                            if (matchedCacheDir2.exists() &&
                                    !matchesRule(matchedCacheDir2.getAbsolutePath(), null)) {
                                if (isKnownPackage(pkgName)) {
                                    addCacheItem(matchedCacheDir2, "", pkgName,
                                            context.getString(R.string.cache_name), true);
                                } else {
                                    deletePaths.add(matchedCacheDir2.getAbsolutePath());
                                }
                            }
                        }

                        File gameCacheDir = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (gameCacheDir.exists() &&
                                !matchesRule(gameCacheDir.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(gameCacheDir, "", pkgName,
                                        context.getString(R.string.game_cache), true);
                            } else {
                                deletePaths.add(gameCacheDir.getAbsolutePath());
                            }
                        }

                        File cacheDir5 = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (cacheDir5.exists() &&
                                !matchesRule(cacheDir5.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(cacheDir5, "", pkgName,
                                        context.getString(R.string.cache_name), true);
                            } else {
                                deletePaths.add(cacheDir5.getAbsolutePath());
                            }
                        }

                        File cacheDir6 = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (cacheDir6.exists() &&
                                !matchesRule(cacheDir6.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(cacheDir6, "", pkgName,
                                        context.getString(R.string.cache_name), true);
                            } else {
                                deletePaths.add(cacheDir6.getAbsolutePath());
                            }
                        }

                        File cacheDir7 = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (cacheDir7.exists() &&
                                !matchesRule(cacheDir7.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(cacheDir7, "", pkgName,
                                        context.getString(R.string.cache_name), true);
                            } else {
                                deletePaths.add(cacheDir7.getAbsolutePath());
                            }
                        }

                        File imageDir3 = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (imageDir3.exists()) {
                            if (pkgName != null) {
                                try {
                                    pkgName.equalsIgnoreCase(context.getPackageName());
                                } catch (Exception e1) {
                                    // ignore
                                }
                            }
                            if (!matchesRule(imageDir3.getAbsolutePath(), null)) {
                                if (isKnownPackage(pkgName)) {
                                    addCacheItem(imageDir3, "", pkgName,
                                            context.getString(R.string.image_cache_name), true);
                                } else {
                                    deletePaths.add(imageDir3.getAbsolutePath());
                                }
                            }
                        }

                        File miLogDir = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (miLogDir.exists() &&
                                !matchesRule(miLogDir.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(miLogDir, "", pkgName,
                                        context.getString(R.string.mi_log_cache), true);
                            } else {
                                deletePaths.add(miLogDir.getAbsolutePath());
                            }
                        }

                        // Inside the block, a non-empty folder for packages matching the extra
                        // pattern sets hasContent, which suppresses the last two checks.
                        if (JunkCleaner.matchesExtraPattern(pkgName)) {
                            File specialCacheDir = new File(tencentDir + File.separator +
                                    pkgName + StringDecoder.decode(""));
                            if (specialCacheDir.exists() &&
                                    !matchesRule(specialCacheDir.getAbsolutePath(), null)) {
                                if (!isEmptyDir(specialCacheDir.getAbsolutePath())) {
                                    hasContent = true;
                                }
                                if (isKnownPackage(pkgName)) {
                                    addCacheItem(specialCacheDir, "", pkgName,
                                            context.getString(R.string.cache_name), true);
                                } else {
                                    deletePaths.add(specialCacheDir.getAbsolutePath());
                                }
                            }
                        }

                        File cacheDir8 = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (cacheDir8.exists() && !hasContent &&
                                !matchesRule(cacheDir8.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(cacheDir8, "", pkgName,
                                        context.getString(R.string.cache_name), true);
                            } else {
                                deletePaths.add(cacheDir8.getAbsolutePath());
                            }
                        }

                        File imageDir4 = new File(tencentDir + File.separator +
                                pkgName + StringDecoder.decode(""));
                        if (imageDir4.exists() && !hasContent &&
                                !matchesRule(imageDir4.getAbsolutePath(), null)) {
                            if (isKnownPackage(pkgName)) {
                                addCacheItem(imageDir4, "", pkgName,
                                        context.getString(R.string.image_cache_name), true);
                            } else {
                                deletePaths.add(imageDir4.getAbsolutePath());
                            }
                        }
                    }

                    // ---- Test data dir ----
                    File testDataDir = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    // The last two subfolder checks run for every entry, regardless of the flags
                    // above.
                    if (testDataDir.exists() &&
                            !matchesRule(testDataDir.getAbsolutePath(), null)) {
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(testDataDir, "", pkgName,
                                    context.getString(R.string.test_data_cache), true);
                        } else {
                            deletePaths.add(testDataDir.getAbsolutePath());
                        }
                    }

                    // ---- Debug dir ----
                    File debugDir = new File(tencentDir + File.separator +
                            pkgName + StringDecoder.decode(""));
                    if (debugDir.exists() &&
                            !matchesRule(debugDir.getAbsolutePath(), null)) {
                        if (isKnownPackage(pkgName)) {
                            addCacheItem(debugDir, "", pkgName,
                                    context.getString(R.string.debug_cache), true);
                        } else {
                            deletePaths.add(debugDir.getAbsolutePath());
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // swallow
            }
        }

        // The folders of uninstalled packages become one item, which is posted only if their
        // combined size is above zero.
        if (deletePaths.size() > 0) {
            addUnityFolderItem(deletePaths);
        }
        // isUsageAccessGranted returns false, so a non-empty systemCachePaths is always posted.
        if (systemCachePaths.size() > 0 &&
                !isUsageAccessGranted(context)) {
            addSystemCacheItem(systemCachePaths);
        }
    }

    // ---------------------------------------------------------------
    // Main recursive directory scanner (30 s budget, depth up to 6)
    // ---------------------------------------------------------------
    protected final void scanDirectory(File file) {
        // Recursive walk behind the root scan. It collects empty directories, log files and temp
        // files into the three path sets.
        if (cancelled) return;
        // scanStartTime must have been set by scanRoots. If it is still 0, the elapsed time is
        // huge and nothing is scanned.
        if (System.currentTimeMillis() - scanStartTime > 30000) return;
        if (file == null || !file.exists()) return;

        if (file.isDirectory()) {
            // Directories whose path contains the decoded fragment are skipped together with their
            // whole subtree.
            if (file.getPath().contains(StringDecoder.decode(""))) return;
            // Depth 0 means the file is missing, and a depth above 6 stops descent. Example:
            // root/a/b/c/d/e has depth 6 and is scanned, but root/a/b/c/d/e/f is not.
            if (countPathDepth(file) == 0 || countPathDepth(file) > 6) return;

            File[] children = null;
            // An OutOfMemoryError while listing leaves children null, which sends the directory on
            // to the empty-folder checks below.
            try {
                children = file.listFiles();
            } catch (OutOfMemoryError e) {
                // ignore
            }

            try {
                // A directory with entries is only descended, never collected itself, so only
                // directories that list nothing reach the checks below. Children with either of
                // two decoded names are not entered.
                if (children != null && children.length != 0) {
                    for (File child : children) {
                        if (cancelled || System.currentTimeMillis() - scanStartTime > 30000) return;
                        try {
                            // An exception from one child returns from this directory, skipping
                            // its remaining siblings.
                            if (child != null && child.exists() &&
                                    !child.getName().equals(StringDecoder.decode("")) &&
                                    !child.getName().equals(StringDecoder.decode(""))) {
                                scanDirectory(child);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
            } catch (OutOfMemoryError e) {
                return;
            }

            // Empty directory: skip paths containing a listed keyword
            for (String pattern : StringListFactory.getKeptEmptyDirs()) {
                // Empty directories whose path contains a kept keyword, ignoring case, are left
                // alone.
                if (file.getAbsolutePath().toLowerCase()
                        .contains(pattern.toLowerCase())) {
                    return;
                }
            }
            // The remaining empty directories are collected unless they are exactly whitelisted or
            // contain the decoded fragment in lower case.
            if (!matchesRule(file.getAbsolutePath(), null) &&
                    file.getAbsolutePath().toLowerCase()
                            .indexOf(StringDecoder.decode("")) == -1) {
                postPathEvent(file.getAbsolutePath());
                emptyFolderPaths.add(file.getAbsolutePath());
            }
        } else if (file.getAbsolutePath().endsWith(StringDecoder.decode(""))) {
            // Files ending with the decoded log suffix go into logFilePaths.
            String filePath = file.getAbsolutePath();
            List<String> unityExts = new ArrayList<>();
            unityExts.add(StringDecoder.decode(""));
            Iterator<String> iter = unityExts.iterator();
            while (iter.hasNext() && !filePath.contains(iter.next())) {
            }
            logFilePaths.add(file.getAbsolutePath());
        } else if (file.getAbsolutePath().endsWith(StringDecoder.decode("")) ||
                file.getAbsolutePath().endsWith(StringDecoder.decode(""))) {
            // Either of two other suffixes marks a temp file; all other files are ignored.
            tempFilePaths.add(file.getAbsolutePath());
        }
    }

    // ---------------------------------------------------------------
    // Scan using all rules in cacheRules map, then residue scans
    // ---------------------------------------------------------------
    protected final synchronized void scanAll() {
        // ---- 1. Process all known directory rules ----
        for (String rulePath : cacheRules.keySet()) {
            // Runs second on the all-scan worker, holding the scanner's lock. Step 1 turns each
            // cache rule into a useless-cache item for each root where its path exists and is not
            // exactly whitelisted.
            if (cancelled) return;
            for (String root : scanRoots) {
                String fullPath = root + rulePath;
                if (matchesRule(fullPath, null)) continue;
                File targetDir = new File(fullPath);
                if (!targetDir.exists()) continue;

                // A new pendingPaths set for each rule and root gives each item its own set.
                pendingPaths = new HashSet();
                postPathEvent(fullPath);
                // wholeDirectory uses collectDeletable, which keeps only matching files and empty
                // folders; otherwise collectAllFiles takes the entire tree.
                if (cacheRules.get(rulePath).wholeDirectory) {
                    collectDeletable(targetDir);
                } else {
                    collectAllFiles(targetDir);
                }
                // The item's size is that of the whole rule directory.
                addUselessItem(pendingPaths, targetDir,
                        cacheRules.get(rulePath));
            }
        }

        // ---- 2. Add user-configured items ----
        try {
            // Exceptions from configured items are ignored so the residue steps still run.
            addConfiguredItems();
        } catch (Exception e) {
            // ignore
        }

        // ---- 3. iCloud zone cache ----
        if (!hasMatchingApp()) {
            // When no installed app matches the zone pattern, the zone directory under each root
            // is reported as a residue.
            for (String root : scanRoots) {
                File igooDir = new File(root + File.separator +
                        StringDecoder.decode(""));
                if (igooDir.exists() &&
                        !isEmptyDir(igooDir.getAbsolutePath()) &&
                        !matchesRule(igooDir.getAbsolutePath(), null)) {
                    postPathEvent(igooDir.getAbsolutePath());
                    long size = sizeOf(igooDir);
                    String name = context.getResources().getString(
                            R.string.icloud_zone_cache);
                    addResidualItem(igooDir, name, name, size);
                }
            }
        }

        // ---- 4. Publisher-specific residues ----
        try {
            // These calls share one try block, so an exception in one skips all the calls after
            // it.
            scanDegooCache();
            scanBrandResidues();
            scanPokercityCache();
            scanGameloftCache();
            scanYodawnlaCache();

            // scanMatchingDirs checks subdirectories by prefixed package name, while the two
            // scanNamedDirs calls report whole directories when no package matches.
            scanMatchingDirs(StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    context.getResources().getString(R.string.weplay_game_cache));

            scanAuraCache();

            scanNamedDirs(StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    context.getResources().getString(R.string.glu_gwallet_residual));

            scanNamedDirs(StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    context.getResources().getString(R.string.tuyoo_game_residual));

            scanQqResidual();
        } catch (Exception e) {
            // ignore
        }

        // ---- 5. Useless game caches of packages that are not installed ----
        for (String root : scanRoots) {
            // Step 5: package folders under a data directory that match the game pattern, are not
            // installed, are non-empty and are not whitelisted become useless-cache items, with
            // every file and folder collected.
            String tencentDir = root + File.separator +
                    StringDecoder.decode("");
            File tencentDirFile = new File(tencentDir);
            if (!tencentDirFile.exists()) continue;

            File[] pkgEntries = tencentDirFile.listFiles();
            if (pkgEntries == null || pkgEntries.length == 0) continue;

            for (File pkgEntry : pkgEntries) {
                if (cancelled) return;
                if (pkgEntry == null) continue;
                if (!pkgEntry.exists()) continue;
                String pkgName = pkgEntry.getName();
                if (TextUtils.isEmpty(pkgName)) continue;
                if (!JunkCleaner.matchesPattern(
                        StringDecoder.decode(""), pkgName)) {
                    continue;
                }
                if (isKnownPackage(pkgName)) continue;

                File pkgSubDir = new File(tencentDir + File.separator + pkgName);
                if (pkgSubDir.exists() &&
                        !matchesRule(pkgSubDir.getAbsolutePath(), null) &&
                        !isEmptyDir(pkgSubDir.getAbsolutePath())) {
                    pendingPaths = new HashSet();
                    postPathEvent(pkgName);
                    collectAllFiles(pkgSubDir);
                    addUselessItem(pendingPaths, pkgSubDir,
                            new KeyValueBean(pkgSubDir.getAbsolutePath(),
                                    context.getString(R.string.useless_game_cache)));
                }
            }

            // ---- 6. Same check in a second directory ----
            String otherDir = root + File.separator +
                    StringDecoder.decode("");
            File otherDirFile = new File(otherDir);
            // If the second directory is missing, the loop moves on to the next root; the first
            // directory's results for this root have already been posted.
            if (!otherDirFile.exists()) continue;

            File[] otherEntries = otherDirFile.listFiles();
            if (otherEntries == null || otherEntries.length == 0) continue;

            for (File pkgEntry : otherEntries) {
                if (cancelled) return;
                if (pkgEntry == null) continue;
                if (!pkgEntry.exists()) continue;
                String pkgName = pkgEntry.getName();
                if (TextUtils.isEmpty(pkgName)) continue;
                if (!JunkCleaner.matchesPattern(
                        StringDecoder.decode(""), pkgName)) {
                    continue;
                }
                if (isKnownPackage(pkgName)) continue;

                File pkgSubDir = new File(otherDir + File.separator + pkgName);
                if (pkgSubDir.exists() &&
                        !matchesRule(pkgSubDir.getAbsolutePath(), null) &&
                        !isEmptyDir(pkgSubDir.getAbsolutePath())) {
                    pendingPaths = new HashSet();
                    postPathEvent(pkgName);
                    collectAllFiles(pkgSubDir);
                    addUselessItem(pendingPaths, pkgSubDir,
                            new KeyValueBean(pkgSubDir.getAbsolutePath(),
                                    context.getString(R.string.useless_game_cache)));
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Scan by known package names including residual rules
    // ---------------------------------------------------------------
    protected final void scanByRules() {
        // Runs on the rules worker without holding the lock. It posts through addCacheItem and
        // scanRule, and neither of them touches pendingPaths.
        for (Iterator iter = knownPackages.keySet().iterator(); iter.hasNext(); ) {
            if (cancelled) break;
            String pkgName = (String) iter.next();
            if (TextUtils.isEmpty(pkgName)) continue;
            // A trimmed name that no longer matches a key is skipped by the null check below.
            pkgName = pkgName.trim();

            if (knownPackages.get(pkgName) == null) continue;
            // Only installed packages that have residual rules are examined.
            if (!residualRules.containsKey(pkgName)) continue;

            for (DeviceInfo rule : residualRules.get(pkgName)) {
                Integer skipScan = null;
                for (String root : scanRoots) {
                    if (matchesRule(root + rule.path, null)) {
                        skipScan = 1;
                        break;
                    }
                }
                if (skipScan != null) continue;

                // Literal paths are posted as app cache under every root where they exist. Each is
                // named from the package, tagged with the rule description, and flagged when safe
                // equals 1.
                if (rule.pathType == 0) {
                    postPathEvent(rule.path);
                    for (String root : scanRoots) {
                        File ruleDir = new File(root + rule.path);
                        if (ruleDir.exists()) {
                            addCacheItem(ruleDir,
                                    NameResolver.lookupName(context, rule.packageName),
                                    rule.packageName, rule.description,
                                    1 == rule.safe);
                        }
                    }
                } else {
                    // Pattern rules shadowed by the whitelist, as decided by matchesRule's regex
                    // mode, are skipped. The rest are expanded by scanRule, whose exceptions are
                    // printed so the loop continues.
                    Integer matchesOuter = null;
                    for (String root : scanRoots) {
                        if (matchesRule(root + rule.path,
                                residualRules.get(pkgName))) {
                            matchesOuter = 1;
                            break;
                        }
                    }
                    if (matchesOuter == null) {
                        try {
                            scanRule(rule);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Scan root directories for empty folders, log and temp files
    // ---------------------------------------------------------------
    protected final void scanRoots() {
        // Third step on the residual worker. It sets the start of the 30-second budget that
        // scanDirectory checks, so the budget covers all roots together.
        scanStartTime = System.currentTimeMillis();

        // The three sets must already exist; the residual worker creates them just before this
        // call.
        emptyFolderPaths.clear();
        logFilePaths.clear();
        tempFilePaths.clear();

        // Collection of paths to scan: external storage + scan roots
        Set scannableRoots = new HashSet();
        // The external storage directory is always included, and the HashSet drops the duplicate
        // if it equals a scan root.
        scannableRoots.add(Environment.getExternalStorageDirectory().getPath());
        if (scanRoots != null) {
            for (String root : scanRoots) {
                scannableRoots.add(root);
            }
        }

        for (Iterator iter = scannableRoots.iterator(); iter.hasNext(); ) {
            if (cancelled) return;
            String path = (String) iter.next();
            if (TextUtils.isEmpty(path)) continue;
            if (matchesRule(path, null)) continue;
            // Roots that contain the decoded fragment in lower case, are exactly whitelisted, or
            // are not directories are skipped.
            if (path.toLowerCase().indexOf(StringDecoder.decode("")) != -1) continue;
            File dirFile = new File(path);
            if (!dirFile.exists() || !dirFile.isDirectory()) continue;
            if (dirFile.getPath().contains(StringDecoder.decode(""))) continue;

            // Check if root itself is empty
            try {
                // A root with entries is walked. An empty root, or one whose listing is null, is
                // itself reported as an empty folder.
                if (dirFile.listFiles() != null && dirFile.listFiles().length != 0) {
                    scanDirectory(dirFile);
                } else {
                    postPathEvent(path);
                    emptyFolderPaths.add(path);
                }
            } catch (OutOfMemoryError e) {
                // ignore
            }
        }

        // ---- After scanning: post collected items ----
        if (emptyFolderPaths.size() > 0) {
            // Each non-empty set becomes one item after every root has been scanned, even when the
            // 30-second budget cut the walk short.
            addEmptyFolderItem(emptyFolderPaths);
        }
        if (logFilePaths.size() > 0) {
            addLogFilesItem(logFilePaths);
        }
        if (tempFilePaths.size() > 0) {
            addTempFilesItem(tempFilePaths);
        }
    }

    // ---------------------------------------------------------------
    // Public entry point — start the background scanning threads
    // ---------------------------------------------------------------
    public final void start() {
        // Clears the cancel flag and the one-shot report guard, then starts each worker whose
        // CaJunkCActivity flag is false. residualChecked gates the size worker,
        // obsoleteApksChecked the all-scan worker, adChecked the residual worker, and cacheChecked
        // the rules worker. A skipped worker posts no stage code of its own.
        cancelled = false;
        stageStarted = false;

        if (!CaJunkCActivity.residualChecked) {
            sizeThread.start();
        }
        if (!CaJunkCActivity.obsoleteApksChecked) {
            allScanThread.start();
        }
        if (!CaJunkCActivity.adChecked) {
            residualThread.start();
        }
        if (!CaJunkCActivity.cacheChecked) {
            rulesThread.start();
        }
    }

    // ---------------------------------------------------------------
    // Cancel all scanning
    // ---------------------------------------------------------------
    public final void cancel() {
        // Threads are not interrupted. Each one stops at its next cancel check, and postJunkItem
        // drops anything posted afterward.
        cancelled = true;
        sizeCalcDone = true;
        // All four stage codes, a CancelEvent and page state 2 are posted without a session check,
        // so listeners waiting for every stage are released.
        EventBus.getDefault().post(new IntWrapper(5));
        EventBus.getDefault().post(new IntWrapper(3));
        EventBus.getDefault().post(new IntWrapper(4));
        EventBus.getDefault().post(new IntWrapper(2));
        EventBus.getDefault().post(new CancelEvent());
        EventBus.getDefault().post(new PageStateEvent(2));
    }

    // ---------------------------------------------------------------
    // Worker task: file rules, configured items and publisher residues
    // ---------------------------------------------------------------
    private final class ScanAllTask implements Runnable {
        @Override
        public final void run() {
            // Order on this worker: listed and pattern files, then cache rules and residues under
            // the lock, then publisher directories, then thumbnails, and finally stage code 4.
            JunkScanner.scanApkFiles(JunkScanner.this);
            JunkScanner.this.scanAll();
            JunkScanner.scanKnownCacheDirs(JunkScanner.this);
            JunkScanner.scanDcimFolder(JunkScanner.this);
            JunkScanner.notifyStageDone(JunkScanner.this);
        }
    }

    // ---------------------------------------------------------------
    // Scan the DCIM thumbnails directory
    // ---------------------------------------------------------------
    static void scanDcimFolder(JunkScanner scanner) {
        // Checks one folder inside the public DCIM directory; the set and its loop hold a single
        // path.
        Set dcimPaths = new HashSet();
        String dcimFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath() +
                File.separator + StringDecoder.decode("");
        dcimPaths.add(dcimFolder);

        for (Iterator iter = dcimPaths.iterator(); iter.hasNext(); ) {
            if (scanner.cancelled) break;
            String dirPath = (String) iter.next();
            File dir = new File(dirPath);
            if (!dir.exists() || !dir.isDirectory()) continue;
            try {
                File[] children = dir.listFiles();
                if (children == null || children.length <= 0) continue;
                scanner.postPathEvent(dirPath);
                // A non-empty folder is posted as a category-3 thumbnails item. The size from
                // dir.length() passed to the constructor is replaced by the sizeOf result.
                JunkItem item = new JunkItem(10, null, dir.length(),
                        scanner.thumbnailsFolder, 2, true,
                        dir.getPath(), scanner.thumbnailsFolder,
                        dir.getAbsolutePath(), null);
                item.category = 3; // thumbnails
                item.size = sizeOf(dir);
                item.displayType = 2;
                scanner.postJunkItem(item);
                // break stops after the first posted folder.
                break;
            } catch (OutOfMemoryError e) {
                // ignore
            }
        }
    }

    // ---------------------------------------------------------------
    // Worker task: per-package size queries via PackageManager
    // ---------------------------------------------------------------
    private final class SizeWaitTask implements Runnable {
        @Override
        public final void run() {
            // The list is synchronized because it is shared with every CacheSizeObserver, and
            // their results arrive on threads other than this one.
            runningProcesses = Collections.synchronizedList(new ArrayList());
            // initScan issues all the queries before the wait begins.
            JunkScanner.initScan(JunkScanner.this);
            // Polls every 50 ms until packagesQueried reaches the number of known packages,
            // sizeCalcDone becomes true, or 30000 ms pass since sizeStartTime. Example: 120
            // packages with 119 replies after 30 s ends the wait and reports the total so far.
            while (packagesQueried < knownPackages.size() &&
                    !sizeCalcDone) {
                long elapsed = System.currentTimeMillis() - sizeStartTime;
                if (elapsed > 30000) break;
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // stageStarted guards against reporting twice; only start() resets it.
            if (!stageStarted) {
                stageStarted = true;
                sizeCalcDone = true;
                // The total is reported before stage code 5, so subscribers see the size item
                // first.
                JunkScanner.reportTotalSize(JunkScanner.this, totalSize);
                if (sessionId == sSessionId &&
                        !cancelled) {
                    EventBus.getDefault().post(new IntWrapper(5));
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Worker task: residual rules of installed packages
    // ---------------------------------------------------------------
    private final class RulesScanTask implements Runnable {
        @Override
        public final void run() {
            // Rules worker: residual rules of installed packages, then stage code 2.
            JunkScanner.this.scanByRules();
            JunkScanner.this.notifyBatchDone();
        }
    }

    // ---------------------------------------------------------------
    // Worker task: saved residual rules, data dirs and root scan
    // ---------------------------------------------------------------
    private final class ResidualScanTask implements Runnable {
        @Override
        public final void run() {
            // Order on this worker: saved and path-pattern residual rules, then per-package data
            // folders under the lock, then the root scan for empty, log and temp files, and
            // finally stage code 3. A JSON error only skips the first step.
            try {
                JunkScanner.scanCustomRules(JunkScanner.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JunkScanner.this.scanTencentCache();
            try {
                // Fresh sets are created here because scanRoots clears them before filling them
                // and would throw on null.
                emptyFolderPaths = new HashSet();
                logFilePaths = new HashSet();
                tempFilePaths = new HashSet();
                JunkScanner.this.scanRoots();
            } catch (Exception e) {
                e.printStackTrace();
            }
            JunkScanner.notifyScanComplete(JunkScanner.this);
        }
    }
}
