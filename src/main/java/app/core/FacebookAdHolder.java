/*
 * Wraps a loaded Facebook NativeAd and fills the app's native ad layout with its title, body and
 * call to action.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

/** A loaded Facebook native ad, rendered into the app's native ad layout ({@link ViewBinder#NATIVE_AD}). */
public class FacebookAdHolder extends CachedAd {

    public FacebookAdHolder(AdSlotKey key) {
        super(key);
    }

    void setNativeAd(NativeAd nativeAd) {
        setData(nativeAd);
    }

    @Override
    protected AdViewBuilder createBuilder(Context context) {
        return new AdLayoutBuilder(this, context) {
            // Set by createView and read by bindData, so createView must run first, as it does in
            // CachedAd.render and renderData.
            private View view;

            @Override
            public View createContentView() {
                return LayoutInflater.from(context).inflate(ViewBinder.NATIVE_AD.layoutId, null, false);
            }

            @Override
            public View createView(ViewGroup parent) {
                view = createContentView();
                return view;
            }

            @Override
            public View bindData(Object data) {
                NativeAd nativeAd = (NativeAd) data;
                NativeViewHolder holder = NativeViewHolder.create(view, ViewBinder.NATIVE_AD);
                // Where the layout lacks the root view, the ad is not bound and null is returned,
                // so render adds nothing.
                if (holder.rootView == null) {
                    return null;
                }
                holder.titleView.setText(nativeAd.getAdTitle());
                holder.textView.setText(nativeAd.getAdBody());
                holder.ctaView.setText(nativeAd.getAdCallToAction());
                holder.privacyIconView.setVisibility(View.GONE);
                // Registers the filled view with the Facebook SDK so that clicks and impressions
                // on it go to this ad.
                nativeAd.registerViewForInteraction(view);
                return view;
            }
        };
    }
}
