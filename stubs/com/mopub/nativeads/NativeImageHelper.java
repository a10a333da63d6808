package com.mopub.nativeads;

import android.widget.ImageView;

/** Stand-in for MoPub's NativeImageHelper: nothing is downloaded; an image view without a url is cleared. */
public class NativeImageHelper {

    public static void loadImageView(String url, ImageView imageView) {
        if (imageView != null && url == null) {
            imageView.setImageDrawable(null);
        }
    }
}
