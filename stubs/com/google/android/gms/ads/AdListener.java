package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the callbacks an ad view or interstitial sends. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
