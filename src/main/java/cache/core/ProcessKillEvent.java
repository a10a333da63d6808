/*
 * Bus event with two constructors that mirror the parent's: one takes a single uid and the other a
 * list of processes, each tagged with a kind. CacheLocalService tests for this type before its
 * generic ScanResult handling.
 */
package cache.core;

import app.core.ScanResult;

import java.util.List;

/**
 * Posted by the boost screen: kind 0 carries the uid of one app leaving the list, kind 1 the
 * list of RunningProcessBean the boost stops. It is an app.core.ScanResult, so the kill
 * handlers of that event receive it as well.
 */
public class ProcessKillEvent extends ScanResult {

    public ProcessKillEvent(int uid, int kind) {
        super(uid, kind);
    }

    public ProcessKillEvent(List processes, int kind) {
        super(processes, kind);
    }
}
