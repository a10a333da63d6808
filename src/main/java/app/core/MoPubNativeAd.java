/*
 * Loads one MoPub native ad for a slot key. The network listener is passed to the MoPubNative
 * constructor. A renderer bound to ViewBinder.NATIVE_AD is registered before makeRequest. The
 * loaded ad goes into a MoPubNativeHolder for the load listener, and failures pass the error
 * code's enum name.
 */
package app.core;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

/**
 * 类描述：MoPub Native广告的加载类
**/
public class MoPubNativeAd extends AdProvider {
    public MoPubNativeAd(AdSlotKey key) {
        super(key);
    }

    @Override
    public void doLoad(Context context, final AdLoadListener listener) {
        final MoPubNativeHolder holder = new MoPubNativeHolder(key);
        MoPubNative moPubNative = new MoPubNative(context, key.getUnitId(),
                new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                holder.setNativeAd(nativeAd);
                listener.onLoaded(MoPubNativeAd.this, holder);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                listener.onError(MoPubNativeAd.this, holder, errorCode.name());
            }
        });
        // The renderer is registered before makeRequest so the request is made with it already in
        // place.
        AdRenderer renderer = new AdRenderer();
        renderer.setViewBinder(ViewBinder.NATIVE_AD);
        moPubNative.registerAdRenderer(renderer);
        moPubNative.makeRequest();
    }
}
