/*
 * Wraps a loaded AdMob AdView: setAdView stores it as the ad's data, and ReadyViewBuilder hands
 * that same view to CachedAd.render, which adds it to the container. AdMobNativeHolder reuses the
 * same builder.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdView;

/** A loaded AdMob banner; it renders by placing the SDK's own view into the slot's container. */
public class AdMobBannerHolder extends CachedAd {

    public AdMobBannerHolder(AdSlotKey key) {
        super(key);
    }

    void setAdView(AdView adView) {
        setData(adView);
    }

    @Override
    protected AdViewBuilder createBuilder(Context context) {
        return new ReadyViewBuilder(this, context);
    }

    /** Hands on a view the SDK has already filled, taken out of the container it was shown in before. */
    static class ReadyViewBuilder extends AdViewBuilder {

        ReadyViewBuilder(CachedAd item, Context context) {
            super(item, context);
        }

        @Override
        public View createView(ViewGroup parent) {
            return (View) item.data;
        }

        @Override
        public View bindData(Object data) {
            // An Android view may have only one parent, and addView throws if the view still sits
            // in the container of an earlier showing, so it is detached here first.
            View view = (View) data;
            ViewParent old = view.getParent();
            if (old instanceof ViewGroup) {
                ((ViewGroup) old).removeView(view);
            }
            return view;
        }
    }
}
