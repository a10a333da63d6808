/*
 * Holds a loaded NativeExpressAdView and shows it through AdMobBannerHolder.ReadyViewBuilder,
 * which takes the view out of any earlier container before it is added.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.NativeExpressAdView;

/** A loaded AdMob native express ad; like a banner, the SDK's own view goes into the container. */
public class AdMobNativeHolder extends CachedAd {

    public AdMobNativeHolder(AdSlotKey key) {
        super(key);
    }

    void setAdView(NativeExpressAdView adView) {
        setData(adView);
    }

    @Override
    protected AdViewBuilder createBuilder(Context context) {
        return new AdMobBannerHolder.ReadyViewBuilder(this, context);
    }
}
