/*
 * Immutable carrier for the junk screen: the screen class to open, the cleaned flag and a source
 * string, all fixed at construction and read through getters.
 */
package com.ixvovia.lonly.staer.junk;

/** Asks the junk screen to open another screen (the finish screen), telling whether all was clean already. */
class StartActivityEvent {
    private final Class target;
    private final boolean cleaned;
    private final String source;

    StartActivityEvent(Class target, boolean cleaned, String source) {
        this.target = target;
        this.cleaned = cleaned;
        this.source = source;
    }

    Class getTarget() {
        return target;
    }

    boolean isCleaned() {
        return cleaned;
    }

    String getSource() {
        return source;
    }
}
