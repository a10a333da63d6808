/*
 * Immutable bus event wrapping one boost ScanResult; CacheLocalService posts one for each running
 * app, before its AsyncLoadEvent.
 */
package app.core;

import com.ixvovia.lonly.staer.boost.bean.ScanResult;

/** One running app found by CacheLocalService, for the boost and junk screens. */
public class ScanResultEvent {
    private final ScanResult result;

    public ScanResultEvent(ScanResult result) {
        this.result = result;
    }

    public ScanResult getResult() {
        return result;
    }
}
