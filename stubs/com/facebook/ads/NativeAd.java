package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's NativeAd. No network: loadAd answers on the main looper;
 * only a well-formed placement id ("DIGITS_DIGITS", as Facebook hands them out) fills, with the
 * title "Ad"; any other id fails with no fill. A view registered for interaction reports its
 * impression, and a tap on it reports a click.
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;

    /**
     * The context is ignored here; the real NativeAd uses it to make its requests.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                loaded = placementId != null && placementId.matches("\\d+_\\d+");
                if (loaded) {
                    adListener.onAdLoaded(NativeAd.this);
                } else {
                    adListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE));
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Ad" : null;
    }

    public String getAdBody() {
        return loaded ? "Stand-in ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adListener.onAdClicked(NativeAd.this);
            }
        });
        // Reports the impression at once; the real SDK logs it only once the view is shown on
        // screen.
        adListener.onLoggingImpression(this);
    }
}
