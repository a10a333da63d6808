package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

/** Stand-in for MoPub's NativeRendererHelper: puts a native ad's texts and extras into its views. */
public class NativeRendererHelper {

    public static void addTextView(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /** Without an icon url (nothing is downloaded here) the privacy icon is hidden. */
    public static void addPrivacyInformationIcon(ImageView imageView, String imageUrl, String clickThroughUrl) {
        if (imageView != null) {
            imageView.setVisibility(imageUrl == null || clickThroughUrl == null ? View.GONE : View.VISIBLE);
        }
    }

    public static void updateExtras(View mainView, Map<String, Integer> extraViewIds, Map<String, Object> extras) {
        for (Map.Entry<String, Integer> entry : extraViewIds.entrySet()) {
            View view = mainView.findViewById(entry.getValue());
            Object value = extras.get(entry.getKey());
            // Only text views are filled here; the real helper also loads image urls into image
            // views.
            if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? null : value.toString());
            }
        }
    }
}
