package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' NativeExpressAdView; see {@link BaseAdView} for what a load does. */
public final class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
