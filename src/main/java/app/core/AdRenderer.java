/*
 * Inflates the binder's layout and caches a NativeViewHolder per inflated view, so the view
 * lookups happen only once per view. renderAdView casts to a static ad, fills title, text, call to
 * action, images and the privacy icon, then applies extras and shows the root view. setViewBinder
 * must be called before createAdView or any render, since both read viewBinder.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.Preconditions;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.NativeRendererHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.WeakHashMap;

/**
 * Renders MoPub static native ads into the layout described by a {@link ViewBinder}.
 */
public class AdRenderer implements MoPubAdRenderer {
    private ViewBinder viewBinder;

    /**
     * Weak keys let a holder go away together with its view.
     */
    private WeakHashMap<View, NativeViewHolder> holders = new WeakHashMap<View, NativeViewHolder>();

    private void setViewVisibility(final NativeViewHolder nativeViewHolder, final int visibility) {
        if (nativeViewHolder.rootView != null) {
            nativeViewHolder.rootView.setVisibility(visibility);
        }
    }

    private void bindViews(final NativeViewHolder nativeViewHolder, final StaticNativeAd staticNativeAd) {
        NativeRendererHelper.addTextView(nativeViewHolder.titleView, staticNativeAd.getTitle());
        NativeRendererHelper.addTextView(nativeViewHolder.textView, staticNativeAd.getText());
        NativeRendererHelper.addTextView(nativeViewHolder.ctaView, staticNativeAd.getCallToAction());

        NativeImageHelper.loadImageView(staticNativeAd.getMainImageUrl(), nativeViewHolder.mainImageView);
        NativeImageHelper.loadImageView(staticNativeAd.getIconImageUrl(), nativeViewHolder.iconView);

        NativeRendererHelper.addPrivacyInformationIcon(nativeViewHolder.privacyIconView, staticNativeAd.getPrivacyInformationIconImageUrl(), staticNativeAd.getPrivacyInformationIconClickThroughUrl());
    }

    public void renderNativeAd(final View view, final StaticNativeAd nativeAd) {
        NativeViewHolder cur = holders.get(view);
        if (cur == null) {
            // If the binder's ids match views of the wrong type, the shared EMPTY holder is cached
            // for this view, and its fields are all null.
            cur = NativeViewHolder.create(view, viewBinder);
            holders.put(view, cur);
        }

        bindViews(cur, nativeAd);

        // Fills the binder's extra views from the ad's extras, after the standard fields.
        NativeRendererHelper.updateExtras(cur.rootView, viewBinder.extras, nativeAd.getExtras());
        setViewVisibility(cur, View.VISIBLE);
    }

    /**
     * Call this before trying to render any ads.
     *
     * @param viewBinder The {@link ViewBinder} is used to find views in your custom layout.
     */
    public void setViewBinder(final ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(final View view, final BaseNativeAd baseNativeAd) {
        // The cast relies on supports having accepted this ad.
        renderNativeAd(view, (StaticNativeAd) baseNativeAd);
    }

    @Override
    public boolean supports(final BaseNativeAd baseNativeAd) {
        // A null ad throws here rather than returning false.
        Preconditions.checkNotNull(baseNativeAd);
        return baseNativeAd instanceof StaticNativeAd;
    }
}
