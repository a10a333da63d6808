/*
 * Parses the junk rule JSON in the app's assets into five collections that the scan reads: two
 * path lists and three maps keyed by folder or package. loadData reads and parses the whole asset
 * first. Then, holding the lock from getLock(), it clears every collection and refills it, so
 * readers should take that same lock. The app_cache rules are expanded against the packages
 * installed at load time, so an app installed later gets no cache rules until loadData runs again.
 * The getters hand out the live collections.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixvovia.lonly.staer.junk.bean.KeyValueBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The junk scan's rule data, read from assets/junk_rules.json:
 * apk_dirs (folders where downloaded APKs gather), keep_dirs (folders never offered for cleaning, nor
 * the files right in them; "" is the storage root itself), ad_cache
 * (folders of ad caches: path, label, safe, files_only), app_cache (per package, the folders of its
 * cache: path, kind, safe; the package "*" stands for every installed app and "{package}" in a
 * path for its package) and residual (per folder, the apps that leave it: package, name).
 * All paths are relative to a storage root.
 */
public class AssetDataLoader {
    /**
     * Asset name that loadData passes to readAsset.
     */
    public static final String FILE = "junk_rules.json";
    /**
     * An app_cache key equal to this copies its rules to every installed package, and PACKAGE_MARK
     * in a path becomes each package name: {"*":[{"path":"Android/data/{package}/cache"}]} with
     * com.a installed yields Android/data/com.a/cache under com.a.
     */
    static final String ANY_PACKAGE = "*";
    static final String PACKAGE_MARK = "{package}";

    /**
     * Set by getInstance and also by every constructor call, so getInstance returns the loader
     * built last.
     */
    private static AssetDataLoader instance;

    /**
     * Guards all five collections below; loadData holds it for the whole rebuild.
     */
    private final Object lock = new Object();
    private final List<String> apkPaths = new ArrayList<String>();
    private final List<String> keepPaths = new ArrayList<String>();
    /**
     * Ad cache rules by their path; a later rule with the same path replaces the earlier one.
     */
    private final Map<String, KeyValueBean> customRules = new HashMap<String, KeyValueBean>();
    /**
     * Package name to its cache rules, filled by addAppCacheRule; a package named under its own
     * key and also covered by * gets both sets appended.
     */
    private final Map<String, List<DeviceInfo>> appCacheRules = new HashMap<String, List<DeviceInfo>>();
    /**
     * Folder path, exactly as written in the JSON, to the apps that leave files in it.
     */
    private final Map<String, List<FileInfo>> residualRules = new HashMap<String, List<FileInfo>>();

    public AssetDataLoader() {
        instance = this;
    }

    /**
     * Creates the shared loader on first use; its collections stay empty until loadData has run on
     * it.
     */
    public static synchronized AssetDataLoader getInstance() {
        if (instance == null) {
            instance = new AssetDataLoader();
        }
        return instance;
    }

    public Object getLock() {
        return lock;
    }

    /**
     * Reading and parsing happen before the lock is taken and the collections are cleared, so an
     * unreadable asset or invalid JSON throws and leaves the previous rules untouched.
     */
    public void loadData(Context context) throws IOException, org.json.JSONException {
        JSONObject data = new JSONObject(readAsset(context, FILE));
        synchronized (lock) {
            apkPaths.clear();
            keepPaths.clear();
            customRules.clear();
            appCacheRules.clear();
            residualRules.clear();
            JSONArray apkDirs = data.optJSONArray("apk_dirs");
            // A missing key makes optJSONArray return null, and the loop condition then runs zero
            // times, so every section is optional.
            for (int i = 0; apkDirs != null && i < apkDirs.length(); i++) {
                apkPaths.add(apkDirs.getString(i));
            }
            JSONArray keepDirs = data.optJSONArray("keep_dirs");
            for (int i = 0; keepDirs != null && i < keepDirs.length(); i++) {
                keepPaths.add(keepDirs.getString(i));
            }
            JSONArray adCache = data.optJSONArray("ad_cache");
            for (int i = 0; adCache != null && i < adCache.length(); i++) {
                JSONObject rule = adCache.getJSONObject(i);
                KeyValueBean bean = new KeyValueBean(rule.getString("path"), rule.getString("label"));
                // safe is true when absent; wholeDirectory takes the files_only flag and is false
                // when absent.
                bean.safe = rule.optBoolean("safe", true);
                bean.wholeDirectory = rule.optBoolean("files_only", false);
                customRules.put(bean.path, bean);
            }
            JSONObject appCache = data.optJSONObject("app_cache");
            if (appCache != null) {
                // Installed package names are gathered only when app_cache exists, and are used
                // for the * key.
                List<String> installed = new ArrayList<String>();
                for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                    installed.add(info.packageName);
                }
                Iterator<String> keys = appCache.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray rules = appCache.getJSONArray(key);
                    List<String> packages = new ArrayList<String>();
                    if (ANY_PACKAGE.equals(key)) {
                        packages.addAll(installed);
                    } else {
                        packages.add(key);
                    }
                    // Each rule object becomes a separate DeviceInfo per package, so 3 rules under
                    // * with 50 installed apps add 150 entries.
                    for (String packageName : packages) {
                        for (int i = 0; i < rules.length(); i++) {
                            addAppCacheRule(packageName, rules.getJSONObject(i));
                        }
                    }
                }
            }
            JSONObject residual = data.optJSONObject("residual");
            if (residual != null) {
                Iterator<String> keys = residual.keys();
                while (keys.hasNext()) {
                    String path = keys.next();
                    JSONArray apps = residual.getJSONArray(path);
                    List<FileInfo> entries = new ArrayList<FileInfo>();
                    for (int i = 0; i < apps.length(); i++) {
                        FileInfo entry = new FileInfo();
                        entry.packageName = apps.getJSONObject(i).getString("package");
                        // name may be absent, while a missing package makes getString throw.
                        entry.name = apps.getJSONObject(i).optString("name");
                        entries.add(entry);
                    }
                    residualRules.put(path, entries);
                }
            }
        }
    }

    /**
     * Appends one cache rule for packageName and creates its list on first use; kind is stored as
     * description, and safe is stored as 1 or 0, with 1 when the key is absent.
     */
    private void addAppCacheRule(String packageName, JSONObject rule) {
        DeviceInfo info = new DeviceInfo();
        info.packageName = packageName;
        // replace substitutes every occurrence of the mark, not only the first.
        info.path = rule.optString("path").replace(PACKAGE_MARK, packageName);
        info.description = rule.optString("kind");
        info.safe = rule.optBoolean("safe", true) ? 1 : 0;
        info.pathType = 0;
        List<DeviceInfo> rules = appCacheRules.get(packageName);
        if (rules == null) {
            rules = new ArrayList<DeviceInfo>();
            appCacheRules.put(packageName, rules);
        }
        rules.add(info);
    }

    /**
     * Copies the asset into memory 4 KB at a time and decodes it as UTF-8; the finally block
     * closes the stream even when a read fails.
     */
    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Folders where downloaded APKs gather. */
    public List<String> getApkPaths() {
        // Returns the live list; hold getLock() while iterating, because loadData clears and
        // refills it in place.
        return apkPaths;
    }

    /** Folders never cleaned. */
    public List<String> getKeepPaths() {
        return keepPaths;
    }

    /** Ad cache folder → its rule. */
    public Map<String, KeyValueBean> getCustomRules() {
        return customRules;
    }

    /** Package → the rules of its cache folders. */
    public Map<String, List<DeviceInfo>> getAppCacheRules() {
        // The live map, rebuilt in place by loadData like every other getter's result.
        return appCacheRules;
    }

    /** Folder → the apps that leave it behind. */
    public Map<String, List<FileInfo>> getResidualRules() {
        return residualRules;
    }
}
