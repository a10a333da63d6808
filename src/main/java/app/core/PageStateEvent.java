/*
 * Immutable bus event holding one state code; CacheLocalService posts state 2 after the clipboard
 * stage.
 */
package app.core;

/** State of a scan for the screens that list its results: 1 started, 2 finished. */
public class PageStateEvent {
    private final int state;

    public PageStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
