/*
 * Wraps a loaded native ad as a CachedAd whose builder makes the view in two calls that share the
 * builder's view field. createView builds the view from the ad, and bindData then fills and
 * prepares that same view, so createView must run first.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeAd;

/** A loaded MoPub native ad; its registered {@link AdRenderer} makes and fills the view. */
public class MoPubNativeHolder extends CachedAd {

    public MoPubNativeHolder(AdSlotKey key) {
        super(key);
    }

    void setNativeAd(NativeAd nativeAd) {
        setData(nativeAd);
    }

    @Override
    protected AdViewBuilder createBuilder(Context context) {
        return new AdViewBuilder(this, context) {
            private View view;

            @Override
            public View createView(ViewGroup parent) {
                // Reads the ad from item.data rather than from a parameter, and keeps the view so
                // bindData fills the same instance.
                view = ((NativeAd) item.data).createAdView(context, parent);
                return view;
            }

            @Override
            public View bindData(Object data) {
                NativeAd nativeAd = (NativeAd) data;
                nativeAd.renderAdView(view);
                // Registers the filled view with the ad after renderAdView, so the view the ad
                // tracks already shows its content.
                nativeAd.prepare(view);
                return view;
            }
        };
    }
}
