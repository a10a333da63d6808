package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Part of the Google Mobile Ads stand-in (not in the real SDK). No network: a load answers on the
 * main looper; only a well-formed unit id ("ca-app-pub-DIGITS/DIGITS", as the console hands them
 * out) fills, any other id fails as an invalid request, as the real SDK does with a placeholder id.
 */
final class StandInAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandInAds() {
    }

    static boolean fills(String unitId) {
        return unitId != null && unitId.matches("ca-app-pub-\\d+/\\d+");
    }

    static void post(Runnable answer) {
        MAIN.post(answer);
    }

    /** The plain view a filled ad shows: a solid block with the word "Ad". */
    static TextView placeholder(Context context, int heightDp) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF3F7FBF);
        view.setMinHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
