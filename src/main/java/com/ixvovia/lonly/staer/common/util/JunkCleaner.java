/*
 * Helpers for cache and junk cleanup. clearAppCache starts a low-priority thread. That thread
 * first renames selected external-storage folders, then calls a PackageManager method found by
 * reflection, passing Long.MAX_VALUE and an observer. When the system calls back, the observer
 * repeats the same rename pass. The other static methods test package names and directory paths
 * against fixed lists, against patterns, against keep words from ExtraCachePaths, and segment by
 * segment for a path prefix.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import app.core.ExtraCachePaths;
import app.core.StringDecoder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class JunkCleaner {
  /**
   * Returns at once; the work runs on a new MIN_PRIORITY thread, so the caller sees no result or
   * error.
   */
  public static void clearAppCache(Context pContext) {
    final JunkCleaner cacheCleaner = new JunkCleaner();
    // CacheClearTask is an inner class, so it needs an enclosing JunkCleaner, created here only
    // for that.
    final CacheClearTask runnable = cacheCleaner.new CacheClearTask(
        pContext);
    final Thread thread = new Thread(runnable);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }

  /**
   * Acts only when the storage state equals a decoded value. For each name from getJunkDirNames it
   * builds root/segment/name+suffix, and if that is an existing directory it renames it to a path
   * built the same way from other decoded parts. Exceptions and a false result from renameTo are
   * both ignored.
   */
  public static void deleteExternalJunkDirs() {
    try {
      final String storageState = Environment.getExternalStorageState();
      if (storageState.equals(StringDecoder.decode(""))) {
        final File sdFile = Environment.getExternalStorageDirectory();
        final List<String> junkDirs = JunkCleaner.getJunkDirNames();
        for (final String junkDir : junkDirs) {
          final StringBuffer oldDirPath = new StringBuffer();
          oldDirPath.append(sdFile.getAbsolutePath());
          oldDirPath.append(File.separator);
          oldDirPath.append(StringDecoder.decode(""));
          oldDirPath.append(File.separator);
          oldDirPath.append(junkDir);
          oldDirPath.append(StringDecoder.decode(""));
          final File file = new File(oldDirPath.toString());
          if (file.exists() && file.isDirectory()) {
            final StringBuffer newDirPath = new StringBuffer();
            newDirPath.append(sdFile.getAbsolutePath());
            newDirPath.append(File.separator);
            newDirPath.append(StringDecoder.decode(""));
            newDirPath.append(File.separator);
            newDirPath.append(junkDir);
            newDirPath.append(StringDecoder.decode(""));
            file.renameTo(new File(newDirPath.toString()));
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Supplies the two patterns that matchesKnownPattern searches; a new list is built on each call,
   * so callers may change it.
   */
  public static List<String> getJunkPatterns() {
    final List<String> junkPatterns = new ArrayList<String>();

    junkPatterns.add(StringDecoder.decode(""));

    junkPatterns.add(StringDecoder.decode(""));

    return junkPatterns;
  }

  /**
   * Sixteen names, rebuilt on each call; their order is the order of renaming in both passes.
   */
  public static List<String> getJunkDirNames() {
    final List<String> dirNames = new ArrayList<String>();
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));
    dirNames.add(StringDecoder.decode(""));

    return dirNames;
  }

  /** Packages whose system cache folder is never listed. */
  public static List<String> getCacheExemptPackages() {
    final List<String> packages = new ArrayList<String>();
    packages.add("com.android.providers.media");
    packages.add("com.android.providers.downloads");
    packages.add("com.google.android.gms");
    return packages;
  }

  /** True for the packages that keep a second cache folder of their own. */
  public static boolean matchesExtraPattern(String packageName) {
    // The patterns are anchored at the start, so a package name matches only when it begins with
    // one of the prefixes; the escaped dots match a literal dot only.
    final List<String> patterns = new ArrayList<String>();
    patterns.add("^com\\.tencent\\.");
    patterns.add("^com\\.netease\\.");
    for (final String pattern : patterns) {
      if (matchesPattern(pattern, packageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the text is lower-cased, so keep words must already be lower-case to hit; a substring hit
   * on any word returns true, and null text throws.
   */
  public static boolean containsKeyword(String text) {
    final String[] junkKeyWords = ExtraCachePaths.getKeepWords();
    for (final String junkKeyWord : junkKeyWords) {
      if (text.toLowerCase().contains(junkKeyWord)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compiles the pattern on every call and uses find, so a match anywhere in text counts unless
   * the pattern is anchored.
   */
  public static boolean matchesPattern(String pattern, String text) {
    return Pattern.compile(pattern).matcher(text).find();
  }

  /**
   * Unless ignoreSystem is set, a package whose lower-cased name contains a decoded marker counts
   * as listed before the list is checked; otherwise an exact, case-sensitive match in packNameList
   * is needed.
   */
  public static boolean isInList(Context cxt, String packageName, List<String> packNameList,
                                 boolean ignoreSystem) {
    if (!ignoreSystem && packageName.toLowerCase().contains(StringDecoder.decode(""))) {
      return true;
    }

    if (packNameList.size() == 0) {
      return false;
    }
    for (final String protectPackageName : packNameList) {
      if (packageName.equals(protectPackageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Seven decoded patterns, each searched anywhere in dirPath; the first hit returns true.
   */
  public static boolean matchesAnyPattern(String dirPath) {
    final List<String> patterns = new ArrayList<String>();
    patterns.add(StringDecoder.decode(""));
    patterns.add(StringDecoder.decode(""));
    patterns.add(StringDecoder.decode(""));
    patterns.add(StringDecoder.decode(""));
    patterns.add(StringDecoder.decode(""));
    patterns.add(StringDecoder.decode(""));
    patterns.add(StringDecoder.decode(""));
    for (final String pattern : patterns) {
      if (matchesPattern(pattern, dirPath)) {
        return true;
      }
    }
    return false;
  }

  public static boolean matchesKnownPattern(String dirPath) {
    final List<String> patterns = getJunkPatterns();
    for (final String pattern : patterns) {
      if (matchesPattern(pattern, dirPath)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Splits both paths on a decoded separator, drops empty segments and trims the rest. It then
   * requires each base segment to equal the origin segment at the same index. For example, base
   * [a, b] against origin [a, b, c] gives true, and against [a, bc] gives false. Repeated
   * separators add nothing, since their empty segments are dropped.
   */
  public static boolean isPathPrefix(String originPath, String basePath) {
    final String prefixPathArr[] = basePath.split(StringDecoder.decode(""));
    final String filesArr[] = originPath.split(StringDecoder.decode(""));
    // split never returns null, so only the length tests can fire; they do when the whole string
    // splits into trailing empty pieces.
    if (prefixPathArr == null || filesArr == null || prefixPathArr.length == 0
        || filesArr.length == 0) {
      return false;
    }

    final List<String> prefixPathList = new ArrayList<String>();
    for (final String segment : prefixPathArr) {
      if (!TextUtils.isEmpty(segment)) {
        prefixPathList.add(segment.trim());
      }
    }

    final List<String> filesList = new ArrayList<String>();
    for (final String segment : filesArr) {
      if (!TextUtils.isEmpty(segment)) {
        filesList.add(segment.trim());
      }
    }

    // A base with more segments than the origin cannot be its prefix, hence the else returns
    // false.
    if (prefixPathList.size() <= filesList.size()) {
      for (int i = 0; i < prefixPathList.size(); i++) {
        if (!filesList.get(i).equals(prefixPathList.get(i))) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

  final class CacheClearTask implements Runnable {
    final Context context;

    CacheClearTask(Context context) {
      this.context = context;
    }

    @Override
    public final void run() {
      // The rename pass runs before the cache request, and the observer runs it once more after
      // the system reports completion.
      deleteExternalJunkDirs();

      final PackageManager mPm = context.getPackageManager();

      // getMethod needs this exact signature of a long and an observer, or it throws
      // NoSuchMethodException, which is caught below.
      final Class[] typeParams = {long.class,
                                  IPackageDataObserver.class
      };

      // invoke unboxes this to the long parameter of the reflected method.
      final Long size = Long.MAX_VALUE;
      try {
        final Method mThisMethod = mPm.getClass().getMethod(StringDecoder.decode(""),
            typeParams);


        if (mThisMethod != null) {
          mThisMethod.invoke(mPm, size,
              new CacheClearObserver());
        }
      } catch (Exception e) {
        // Any reflection or call failure is only printed; the observer is then never called, so
        // the second rename pass does not happen.
        e.printStackTrace();
      }
    }

    /**
     * onRemoveCompleted ignores both pkgName and succeeded and repeats the rename pass of
     * deleteExternalJunkDirs, with exceptions swallowed.
     */
    final class CacheClearObserver extends IPackageDataObserver.Stub {
      @Override
      public final void onRemoveCompleted(String pkgName, boolean succeeded) {
        try {
          final String storageState = Environment.getExternalStorageState();
          if (storageState.equals(StringDecoder.decode(""))) {
            final File sdFile = Environment.getExternalStorageDirectory();
            final List<String> junkDirs = JunkCleaner.getJunkDirNames();
            for (final String junkDir : junkDirs) {
              final StringBuffer oldDirPath = new StringBuffer();
              oldDirPath.append(sdFile.getAbsolutePath());
              oldDirPath.append(File.separator);
              oldDirPath.append(StringDecoder.decode(""));
              oldDirPath.append(File.separator);
              oldDirPath.append(junkDir);
              oldDirPath.append(StringDecoder.decode(""));
              final File file = new File(oldDirPath.toString());
              if (file.exists() && file.isDirectory()) {
                final StringBuffer newDirPath = new StringBuffer();
                newDirPath.append(sdFile.getAbsolutePath());
                newDirPath.append(File.separator);
                newDirPath.append(StringDecoder.decode(""));
                newDirPath.append(File.separator);
                newDirPath.append(junkDir);
                newDirPath.append(StringDecoder.decode(""));
                file.renameTo(new File(newDirPath.toString()));
              }
            }
          }
        } catch (Exception e) {
        }
      }
    }
  }
}
