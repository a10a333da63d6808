/*
 * Gets the package size statistics for one package and adds its cache size to the shared counters
 * of the owning JunkScanner. On API 14 and later, external cache is added to internal cache. A
 * package with a positive total becomes a RunningProcessBean in the shared results list, and its
 * name is passed to notifyPath, unless the scanner's sizeCalcDone flag is set. Each callback that
 * returns increments owner.packagesQueried, even when its body throws.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Build;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;
import com.ixvovia.lonly.staer.common.util.NameResolver;

import java.util.List;

final class CacheSizeObserver extends IPackageStatsObserver.Stub {
    private List<RunningProcessBean> results;
    String packageName;
    long totalSize;
    final JunkScanner owner;

    public CacheSizeObserver(JunkScanner owner, String packageName, List<RunningProcessBean> results) {
        this.owner = owner;
        this.totalSize = 0L;
        this.packageName = packageName;
        this.results = results;
    }

    @Override
    @SuppressLint(value = {"NewApi"})
    public final void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // The scanner's fields are reused by every package's callback, so cacheTotal is
        // overwritten here rather than added to.
        this.owner.bytesSoFar = 0L;
        this.owner.cacheTotal = stats.cacheSize;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // For example, cacheSize 2048 plus externalCacheSize 1024 gives 3072. That total
                // is added to owner.totalSize even when sizeCalcDone is set or the total is zero.
                this.owner.cacheTotal = stats.externalCacheSize + this.owner.cacheTotal;
                if (this.owner.cacheTotal > 0L) {
                    RunningProcessBean processBean = new RunningProcessBean();
                    processBean.appName = NameResolver.resolveName(this.owner.context, this.packageName);
                    processBean.packageName = this.packageName;
                    processBean.cacheSize = this.owner.cacheTotal;
                    if (!this.owner.sizeCalcDone) {
                        this.results.add(processBean);
                        JunkScanner.notifyPath(this.owner, processBean.appName);
                    }
                }
                this.owner.totalSize = this.owner.cacheTotal + this.owner.totalSize;
            } else {
                // Below API 14 only cacheSize counts. The name passed to notifyPath gets the
                // system_cache string put in front of it.
                if (stats.cacheSize > 0L) {
                    RunningProcessBean processBean = new RunningProcessBean();
                    processBean.appName = NameResolver.resolveName(this.owner.context, this.packageName);
                    processBean.packageName = this.packageName;
                    processBean.cacheSize = stats.cacheSize;
                    if (!this.owner.sizeCalcDone) {
                        this.results.add(processBean);
                        JunkScanner.notifyPath(this.owner, this.owner.context.getString(R.string.system_cache) + processBean.appName);
                    }
                }
                this.owner.totalSize = stats.cacheSize + this.owner.totalSize;
            }
        } catch (Exception exception) {
            // After any exception sets this flag, the callbacks that follow stop adding beans to
            // results, but they still add to the totals.
            this.owner.sizeCalcDone = true;
        }
        this.owner.packagesQueried += 1;
    }
}
