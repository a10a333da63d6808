package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for MoPub's NativeAd: a loaded ad with the renderer that was registered for it. */
public class NativeAd {
    private final MoPubAdRenderer renderer;
    private final BaseNativeAd ad;

    NativeAd(MoPubAdRenderer renderer, BaseNativeAd ad) {
        this.renderer = renderer;
        this.ad = ad;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, ad);
    }

    public void prepare(View view) {
        // This only makes the view clickable; the real prepare also tracks the view's impression
        // and clicks.
        view.setClickable(true);
    }
}
