package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' BaseAdView (the common part of AdView and NativeExpressAdView).
 * loadAd answers on the main looper: with a well-formed unit id the view gets a solid placeholder
 * with the word "Ad" and the listener hears onAdLoaded; otherwise onAdFailedToLoad. A tap on the
 * placeholder opens the ad (onAdOpened, onAdLeftApplication).
 */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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
                // A missing size or unit id fails through the listener here, while the real view
                // throws IllegalStateException if loadAd comes before both are set.
                if (!StandInAds.fills(adUnitId) || adSize == null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                removeAllViews();
                addView(StandInAds.placeholder(getContext(), adSize.getHeight()),
                        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                getChildAt(0).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        adListener.onAdOpened();
                        adListener.onAdLeftApplication();
                    }
                });
                adListener.onAdLoaded();
            }
        });
    }
}
