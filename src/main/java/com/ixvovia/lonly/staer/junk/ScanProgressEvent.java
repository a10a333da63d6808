/*
 * A single static flag, shared by the whole process rather than held per event.
 */
package com.ixvovia.lonly.staer.junk;

/**
 * Progress of the junk screen's scan: resultShown is set once its result is shown, so a late "scan
 * done" (the time-out after a finished scan) does not show it twice. A new scan resets it.
 */
class ScanProgressEvent {
    static boolean resultShown;
}
