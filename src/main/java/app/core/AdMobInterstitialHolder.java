/*
 * Wraps a loaded AdMob InterstitialAd. Its builder shows the ad on bindData and returns no view.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;

/** A loaded AdMob interstitial; rendering it shows it full screen, so it has no view of its own. */
public class AdMobInterstitialHolder extends CachedAd {

    public AdMobInterstitialHolder(AdSlotKey key) {
        super(key);
    }

    void setInterstitial(InterstitialAd interstitial) {
        setData(interstitial);
    }

    @Override
    protected AdViewBuilder createBuilder(Context context) {
        return new AdViewBuilder(this, context) {
            @Override
            public View createView(ViewGroup parent) {
                return null;
            }

            @Override
            public View bindData(Object data) {
                ((InterstitialAd) data).show();
                // Returning null makes CachedAd.render add nothing and skip its showCount
                // increment, while renderData still counts the showing.
                return null;
            }
        };
    }
}
