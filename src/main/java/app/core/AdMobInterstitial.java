/*
 * Loads one AdMob interstitial for a slot key and reports the result through an AdLoadListener.
 * The ad gets the key's unit id, and the listener is attached before loadAd starts the request.
 * The loaded ad is stored in a shared AdMobInterstitialHolder. That holder is also what AdManager
 * receives for open, leave-application and close events.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 类描述： AdMob Interstitial插屏广告的加载类
**/

public class AdMobInterstitial extends AdProvider {

    public AdMobInterstitial(AdSlotKey key) {
        super(key);
    }

    @Override
    public void doLoad(Context context, final AdLoadListener listener) {
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(key.getUnitId());
        // Created before loading so that the load, error and AdManager callbacks all refer to one
        // holder.
        final AdMobInterstitialHolder holder = new AdMobInterstitialHolder(key);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.onAdDismissed(holder);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdManager.onAdClosed(holder);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Stored only on success; a holder passed to onError has no interstitial set.
                holder.setInterstitial(interstitial);
                listener.onLoaded(AdMobInterstitial.this,holder);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                listener.onError(AdMobInterstitial.this,holder,i + "");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Unlike the banner, opening this ad counts as finished for AdManager.
                AdManager.onAdFinished(holder);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

}
