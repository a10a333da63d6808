/*
 * Sorts RunningProcessBean objects by cacheSize, largest first. Equal sizes compare as 0, so a
 * stable sort keeps their original order.
 */
package app.core;

import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;

import java.util.Comparator;

final class SizeComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBySize((RunningProcessBean) lhs, (RunningProcessBean) rhs);
    }

    public final int compareBySize(RunningProcessBean bean1, RunningProcessBean bean2) {
        return bean1.cacheSize > bean2.cacheSize ? -1 : (bean1.cacheSize < bean2.cacheSize ? 1 : 0);
    }
}
