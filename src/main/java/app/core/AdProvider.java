/*
 * Base for network-specific loaders. It holds a slot key and the position being served, and load
 * runs the subclass's doLoad only when canLoad allows it. By default there is no expiry window and
 * loading is always allowed; subclasses override these to throttle.
 */
package app.core;

import android.content.Context;

import com.ixvovia.lonly.staer.common.util.FormatUtil;

//load ad data
public abstract class AdProvider {
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    protected int position;

    public AdProvider(AdSlotKey key) {
        this.key = key;
    }

    /**
     * When canLoad is false, the listener receives no callback at all.
     */
    public void load(Context context, AdLoadListener listener) {
        if (canLoad()) {
            doLoad(context, listener);
        }
    }

    public AdSlotKey getKey() {
        return key;
    }

    public abstract void doLoad(Context context, AdLoadListener listener);

    protected AdSlotKey key;

    /**
     * AdManager skips any key for which this returns false.
     */
    public boolean hasUnitId() {
        return !FormatUtil.isEmpty(key.getUnitId());
    }

    public long getExpireDuration() {
        return 0;
    }

    public boolean canLoad() {
        return true;
    }
}
