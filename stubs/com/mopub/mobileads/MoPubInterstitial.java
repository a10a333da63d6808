package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MoPub's MoPubInterstitial. No network: load answers on the main looper; only a
 * well-formed ad unit id (32 hex digits, as MoPub hands them out) fills, any other fails with
 * NO_FILL. show() on a loaded ad shows it and then dismisses it through the listener, with no
 * screen of its own.
 */
public class MoPubInterstitial {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ready = adUnitId != null && adUnitId.matches("[0-9a-fA-F]{32}");
                if (ready) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // onInterstitialClicked is never called here, while the real interstitial reports
                // a tap on the ad through it.
                listener.onInterstitialShown(MoPubInterstitial.this);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // This dismisses on its own right after showing; the real interstitial
                        // stays up until the user closes it.
                        listener.onInterstitialDismissed(MoPubInterstitial.this);
                    }
                });
            }
        });
        return true;
    }
}
