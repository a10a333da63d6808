package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd. loadAd answers on the main looper (onAdLoaded for
 * a well-formed unit id, else onAdFailedToLoad); show() on a loaded ad opens it and then closes it
 * through the listener (onAdOpened, then onAdClosed), with no screen of its own.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                // A missing unit id fails through the listener here, while the real InterstitialAd
                // throws IllegalStateException if loadAd comes before setAdUnitId.
                loaded = StandInAds.fills(adUnitId);
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdOpened();
                StandInAds.post(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onAdClosed();
                    }
                });
            }
        });
    }
}
