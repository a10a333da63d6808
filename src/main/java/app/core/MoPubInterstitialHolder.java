/*
 * Wraps a loaded interstitial as a CachedAd whose builder shows it rather than building a view.
 * setInterstitial stores it as the item's data, and bindData calls show() on that data, so both
 * builder methods return null and no container ever receives a view.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.MoPubInterstitial;

/** A loaded MoPub interstitial; rendering it shows it full screen, so it has no view of its own. */
public class MoPubInterstitialHolder extends CachedAd {

    public MoPubInterstitialHolder(AdSlotKey key) {
        super(key);
    }

    void setInterstitial(MoPubInterstitial interstitial) {
        setData(interstitial);
    }

    @Override
    protected AdViewBuilder createBuilder(Context context) {
        return new AdViewBuilder(this, context) {
            @Override
            public View createView(ViewGroup parent) {
                // Null because the interstitial covers the whole screen itself, so there is
                // nothing for a parent to hold.
                return null;
            }

            @Override
            public View bindData(Object data) {
                ((MoPubInterstitial) data).show();
                return null;
            }
        };
    }
}
