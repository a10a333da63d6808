/*
 * Orders RunningProcessBean objects by memory, largest first.
 */
package com.ixvovia.lonly.staer.common.util;

import com.ixvovia.lonly.staer.common.bean.RunningProcessBean;

import java.util.Comparator;

public class RunningProcessComparator implements Comparator {
    public int compareBeans(RunningProcessBean p1, RunningProcessBean p2) {
        // Descending order: memory 300 against 100 gives -1, so 300 sorts first; equal values give
        // 0.
        return p1.getMemory() > p2.getMemory() ? -1 : (p1.getMemory() < p2.getMemory() ? 1 : 0);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBeans((RunningProcessBean) o1, (RunningProcessBean) o2);
    }
}
