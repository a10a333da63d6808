/*
 * Queries the device through the activity and package managers and the file system. It gives
 * formatted sizes, the foreground and launcher packages, whether a package has a running process
 * or service, installed app labels, usable storage roots, and running apps with their memory.
 * getRunningApps builds one ScanResult per package from the running processes and sums PSS through
 * MemoryInfoUtil; killApp stops background processes for every package of a uid. Most failures are
 * swallowed and give an empty or false result.
 */
package com.ixvovia.lonly.staer.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.core.StringDecoder;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.boost.bean.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemInfo {

	public long totalMemory = 0;
	public long usedMemory = 0;
	public long cacheSize = 0;
	public long freeSpace = 0;

	long cpuTime = 0;
	long idleTime = 0;
	long uptime = 0;
	long systemMemory = 0;
	long dalvikHeap = 0;
	long nativeHeap = 0;
	long swapTotal = 0;
	long swapFree = 0;

	List processList = new ArrayList();
	List packageList = new ArrayList();

	private ActivityManager activityManager;
	Context context;
	PackageManager packageManager;
	Drawable defaultIcon;

	private int lastResult = 0;
	private double gbFactor = 1.073741824;

	/**
	 * Keeps the context and its package manager, and loads the platform default app icon once.
	 */
	public SystemInfo(Context c) {
		context = c;
		packageManager = c.getPackageManager();
		defaultIcon = c.getResources().getDrawable(
				android.R.drawable.sym_def_app_icon);
	}

	public static String formatSize(Context context, long size) {
		if (null == context) {
			return "";
		}
		float kb = size;
		int unitRes = R.string.kb;
		String text = "";
		// Divides by 1024 each time the value is above 900. The first step keeps the kb unit; the
		// next two switch to mb and gb. For 2,000,000 the steps give 1953.1, then 1.907 with mb.
		// Values up to 900 are shown as they are, with kb. A null context gives an empty string.
		if (kb > 900) {
			kb = kb / 1024;
		}
		if (kb > 900) {
			unitRes = R.string.mb;
			kb = kb / 1024;
		}
		if (kb > 900) {
			unitRes = R.string.gb;
			kb = kb / 1024;
		}
		// One of three formats is chosen by size: below 1, below 10, or larger.
		if (kb < 1.0f) {
			text = String.format(StringDecoder.decode(""), kb);
		} else if (kb < 10.0f) {
			text = String.format(StringDecoder.decode(""), kb);
		} else {
			text = String.format(StringDecoder.decode(""), kb);
		}
		return text + context.getString(unitRes);
	}

	public final String getForegroundPackage() {
		String topPackageName = "";
		try {
			// From API 21, the first entry of the running process list is taken as the foreground
			// one; older versions read the top activity of the most recent task. Any failure, such
			// as an empty list, yields an empty string.
			if (Build.VERSION.SDK_INT > 20) {
				ActivityManager am = (ActivityManager) context
						.getSystemService(StringDecoder.decode(""));
				List<ActivityManager.RunningAppProcessInfo> mList = am
						.getRunningAppProcesses();
				ActivityManager.RunningAppProcessInfo currentInfo = mList
						.get(0);
				topPackageName = currentInfo.processName;
			} else {
				ActivityManager am = (ActivityManager) context
						.getSystemService(StringDecoder.decode(""));
				topPackageName = am.getRunningTasks(1).get(0).topActivity
						.getPackageName();
			}
		} catch (Exception ex) {
		}
		return topPackageName;
	}

	/**
	 * Removes only the first prefix in list order that matches, so with prefixes "/a" and "/a/b"
	 * the text "/a/b/c" becomes "/b/c". A failure returns the text unchanged.
	 */
	public final String stripPrefix(List<String> prefixes, String text) {
		try {
			for (String prefix : prefixes) {
				if (text.startsWith(prefix)) {
					text = text.substring(prefix.length());
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Probes writability by creating and then deleting a file in root; the result is true whenever
	 * neither step throws.
	 */
	public final boolean isWritable(String root) {
		try {
			File dir = new File(root);
			File target = new File(dir, StringDecoder.decode(""));
			if (target.exists() == false)
				target.createNewFile();
			target.delete();
			return true;
		} catch (Exception ex) {

		}
		return false;
	}

	public final String getDefaultLauncherPackage() {
		String packageName = "";
		try {

			final Intent intent = new Intent(StringDecoder.decode(""));
			intent.addCategory(StringDecoder.decode(""));
			// A null resolve result throws inside the try and gives an empty string.
			final ResolveInfo res = context.getPackageManager().resolveActivity(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (res.activityInfo != null) {
				packageName = res.activityInfo.packageName;
			}
		} catch (Exception ex) {
		}
		return packageName;
	}

	public final boolean isProcessRunning(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		activityManager = (ActivityManager) context
				.getSystemService(StringDecoder.decode(""));
		List<ActivityManager.RunningAppProcessInfo> infos = activityManager
				.getRunningAppProcesses();

		// Matches any package listed for a process, not just its process name, so every package
		// sharing a process counts as running.
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			if (null != info.pkgList) {
				for (String pack : info.pkgList) {
					if (!TextUtils.isEmpty(pack)) {
						if (pack.equals(packageName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public final Map getInstalledAppLabels() {
		Map labels = new HashMap();
		try {
			final PackageManager pm = context.getPackageManager();
			final List<PackageInfo> pInfos = pm.getInstalledPackages(0);
			// Maps each package name to its lowercased label. A package whose label fails to load
			// is skipped, and the rest continue.
			for (final PackageInfo pInfo : pInfos) {
				try {
					String label = String
							.valueOf(pInfo.applicationInfo.loadLabel(pm));
					if (!TextUtils.isEmpty(label)) {
						label = label.toLowerCase();
					}
					labels.put(pInfo.packageName, label);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return labels;
	}

	public final boolean isServiceRunning(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		activityManager = (ActivityManager) context
				.getSystemService(StringDecoder.decode(""));
		List<ActivityManager.RunningServiceInfo> infos = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo info : infos) {
			String pn = info.service.getPackageName();
			if (null != pn) {
				// When the name contains the marker string, only the part before the first split
				// is compared.
				if (pn.contains(StringDecoder.decode(""))) {
					pn = pn.split(StringDecoder.decode(""))[0];
				}
				if (!TextUtils.isEmpty(pn)) {
					if (pn.equals(packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final List<String> getStorageRoots() {
		List<String> roots = new ArrayList<String>();
		try {
			// From API 11, every storage volume is considered, with five fixed paths excluded. A
			// root must list at least one file, and from API 19 it must also pass isWritable.
			if (Build.VERSION.SDK_INT > 10) {
				StorageVolumes sv = new StorageVolumes(context);
				Object[] volumes = sv.getVolumeList();

				for (Object volume : volumes) {
					String root = ReflectiveStrings.getVolumePath(volume);
					if (!root.equals(StringDecoder.decode(""))
							&& !root.equals(StringDecoder.decode(""))
							&& !root.equals(StringDecoder.decode(""))
							&& !root.equals(StringDecoder.decode(""))
							&& !root.equals(StringDecoder.decode(""))) {
						File dir = new File(root);
						if (null != dir.listFiles()
								&& dir.listFiles().length > 0) {
							if (Build.VERSION.SDK_INT < 19) {
								roots.add(root);
							} else {
								if (isWritable(root)) {
									roots.add(root);
								}
							}
						}
					}
				}
			} else {
				// Older versions use the primary external storage only when its state matches the
				// expected value.
				if (Environment.getExternalStorageState().equals(
						StringDecoder.decode(""))) {
					File dir = Environment.getExternalStorageDirectory();
					if (null != dir.listFiles()
							&& dir.listFiles().length > 0) {
						roots.add(dir.getPath());
					}
				}
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError er) {
		}
		// If nothing was found, including after an exception, the primary external storage is
		// tried as long as it lists files.
		try {
			if (roots.size() == 0) {
				File dir = Environment.getExternalStorageDirectory();
				if (null != dir.listFiles()
						&& dir.listFiles().length > 0) {
					roots.add(dir.getPath());
				}
			}
		} catch (Exception ex) {
		} catch (OutOfMemoryError er) {
		}
		return roots;
	}

	/**
	 * The running apps, one per installed package, with the memory (PSS, bytes) their
	 * processes hold; this app and the packages of the whitelist are left out. An app the
	 * user sees (foreground or visible) comes locked.
	 */
	public final List<ScanResult> getRunningApps(Collection<String> whitelist) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos == null) {
			return new ArrayList<ScanResult>();
		}
		// LinkedHashMap keeps packages in first-seen order. Putting a merged result back under the
		// same key does not move it.
		Map<String, ScanResult> apps = new LinkedHashMap<String, ScanResult>();
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			if (info.pkgList == null || info.pkgList.length == 0) {
				continue;
			}
			// The first package of a process names the whole process; its other packages are
			// ignored here.
			String pkg = info.pkgList[0];
			if (pkg.equals(context.getPackageName()) || whitelist.contains(pkg)) {
				continue;
			}
			ApplicationInfo appInfo;
			try {
				appInfo = packageManager.getApplicationInfo(pkg, 0);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			long memory = MemoryInfoUtil.getProcessPss(context, info.pid);
			// Lower importance values mean more important, so foreground and visible processes
			// give true.
			boolean locked = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
			ScanResult known = apps.get(pkg);
			// A second process of the same package adds its PSS, and the entry stays locked if
			// either process was locked: 30 MB plus 20 MB gives one 50 MB entry.
			if (known != null) {
				memory += known.getMemory();
				locked |= known.isLocked();
			}
			boolean system = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			apps.put(pkg, new ScanResult(pkg, String.valueOf(appInfo.loadLabel(packageManager)), info.uid, memory, system, locked));
		}
		return new ArrayList<ScanResult>(apps.values());
	}

	/** Stops the background processes of the app (every package) that runs under the uid. */
	public final void killApp(int uid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A shared uid can map to several packages. A uid without packages gives null, and nothing
		// is stopped.
		String[] packages = packageManager.getPackagesForUid(uid);
		if (packages == null) {
			return;
		}
		for (String pkg : packages) {
			am.killBackgroundProcesses(pkg);
		}
	}
}
