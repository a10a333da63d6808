/*
 * Loads one MoPub interstitial for a slot key. The listener is attached before load(). The loaded
 * ad goes into a MoPubInterstitialHolder for the load listener, and failures pass the error code's
 * enum name. Show, click and dismiss events are sent to AdManager as finished, closed and
 * dismissed, each with the same holder.
 */
package app.core;

import android.content.Context;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * 类描述：MoPub Interstitial广告的加载类
**/
public class MoPubInterstitialAd extends AdProvider {
    public MoPubInterstitialAd(AdSlotKey key) {
        super(key);
    }

    @Override
    public void doLoad(Context context, final AdLoadListener listener) {
        // Created first so that each callback reports the same holder.
        final MoPubInterstitialHolder holder = new MoPubInterstitialHolder(key);
        MoPubInterstitial interstitial = new MoPubInterstitial(context, key.getUnitId());
        interstitial.setInterstitialAdListener(
                new MoPubInterstitial.InterstitialAdListener() {
            public void onInterstitialLoaded(MoPubInterstitial ad) {
                // The interstitial reaches the holder only here, so a failed holder has none.
                holder.setInterstitial(ad);
                listener.onLoaded(MoPubInterstitialAd.this, holder);
            }

            public void onInterstitialFailed(
                    MoPubInterstitial ad, MoPubErrorCode e) {
                listener.onError(MoPubInterstitialAd.this, holder, e.name());
            }

            public void onInterstitialShown(MoPubInterstitial ad) {
                AdManager.onAdFinished(holder);
            }

            public void onInterstitialClicked(MoPubInterstitial ad) {
                AdManager.onAdClosed(holder);
            }

            public void onInterstitialDismissed(MoPubInterstitial ad) {
                AdManager.onAdDismissed(holder);
            }
        });
        interstitial.load();
    }
}
