/*
 * Loads one AdMob Native Express ad for a slot key. Its size is computed from the screen width in
 * dp. doLoad clamps the size, builds the view and listener, then requests the ad. A successful
 * load puts the view into an AdMobNativeHolder for the load listener. Errors pass the numeric code
 * as a string. Close and leave-application events go to AdManager.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.ixvovia.lonly.staer.main.CacheApplication;

/**
 * 类描述：AdMob Native Express广告的加载类
**/

public class AdMobNativeExpress extends AdProvider {

    public AdMobNativeExpress(AdSlotKey key) {
        super(key);
    }

    @Override
    public void doLoad(final Context context, final AdLoadListener listener) {
        final NativeExpressAdView adView = new NativeExpressAdView(context);
        String unitId = key.getUnitId();

        AdSize adSize;

        {
            // Reads the display through the application-wide context from CacheApplication, not
            // the context passed to doLoad.
            Display display = ((WindowManager) CacheApplication.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            // Width is the screen width in dp less 20, then clamped to 280..1200.
            width = DisplayUtils.pxToDp(CacheApplication.appContext, width) - 20;
            if (width < 280) {
                width = 280;
            } else if (width > 1200) {
                width = 1200;
            }

            // Height is taken from the width by integer arithmetic, then clamped to 250..1200. If
            // pxToDp returns 360, width is 340 and 340*159/320-20 = 168-20 = 148, which the clamp
            // raises to 250. At width 1200 the height is 596-20 = 576.
            int height = width * 159 / 320 - 20;
            if (height < 250) {
                height = 250;
            } else if (height > 1200) {
                height = 1200;
            }


            adSize = new AdSize(width, height);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdUnitId(unitId);
        adView.setAdSize(adSize);
        // One holder is shared by all listener callbacks below.
        final AdMobNativeHolder holder = new AdMobNativeHolder(key);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.onAdDismissed(holder);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                listener.onError(AdMobNativeExpress.this,holder, i + "");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdManager.onAdClosed(holder);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                holder.setAdView(adView);
                listener.onLoaded(AdMobNativeExpress.this,holder);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        adView.loadAd(adRequest);
    }

}
