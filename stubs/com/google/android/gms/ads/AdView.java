package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' banner AdView; see {@link BaseAdView} for what a load does. */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
