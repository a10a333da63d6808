/*
 * Holds the cached ad and a context for subclasses. Subclasses inflate a view under a given parent
 * and fill it from an arbitrary data object.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

//builds the ad view and binds its data
public abstract class AdViewBuilder {
    protected Context context;
    public CachedAd item;
    public AdViewBuilder(CachedAd item, Context context) {
        this.item = item;
        this.context = context;
    }
    public abstract View createView(ViewGroup parent);
    public abstract View bindData(Object data);
}
