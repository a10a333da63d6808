/*
 * Limits refreshes for each instance: shouldRefresh returns true at most once per interval. The
 * interval is 30 seconds by default, or the value AppPrefs stores for the key.
 */
package app.core;

import android.content.Context;

public class RefreshThrottle {

    private Context context;
    private long currentTime;
    private long intervalMillis = 30000;
    private long lastShownTime;

    public RefreshThrottle(Context ctx, int key) {
        // configured interval is given in seconds
        long configured = AppPrefs.getRefreshInterval(ctx, key);
        // A stored value of 60 gives 60000 ms, while zero or a negative value keeps the default.
        if (configured > 0) {
            intervalMillis = configured * 1000;
        }
        this.context = ctx;
    }
    public boolean shouldRefresh() {
        currentTime = System.currentTimeMillis();
        // lastShownTime starts at 0, so the first call returns true. With a 30000 ms interval and
        // a last refresh at 100000, a call at 120000 returns false and one at 130000 returns true.
        if (currentTime - lastShownTime >= intervalMillis) {
            lastShownTime = currentTime;
            return true;
        }
        return false;
    }
}
