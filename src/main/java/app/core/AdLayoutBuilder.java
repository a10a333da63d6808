/*
 * Adds to the view builder a step, left to subclasses, that produces the ad's content view.
 */
package app.core;

import android.content.Context;
import android.view.View;

//builds a content view layout
public abstract class AdLayoutBuilder extends AdViewBuilder {
    public AdLayoutBuilder(CachedAd item, Context context) {
        super(item, context);
    }
    public abstract View createContentView();
}
