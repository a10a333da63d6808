package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MoPub's MoPubNative. No network: makeRequest answers on the main looper; only a
 * well-formed ad unit id (32 hex digits, as MoPub hands them out) fills, with a {@link StaticNativeAd}
 * for the registered renderer; any other id fails with NETWORK_NO_FILL, and a missing renderer with
 * NATIVE_RENDERER_CONFIGURATION_ERROR.
 */
public class MoPubNative {
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubAdRenderer renderer;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StaticNativeAd ad = new StaticNativeAd();
                if (adUnitId == null || !adUnitId.matches("[0-9a-fA-F]{32}")) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else if (renderer == null || !renderer.supports(ad)) {
                    listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                } else {
                    listener.onNativeLoad(new NativeAd(renderer, ad));
                }
            }
        });
    }
}
