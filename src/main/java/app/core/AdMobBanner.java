/*
 * Loads one AdMob banner for a slot key. doLoad builds an AdView from the key's unit id and the
 * chosen size, attaches a listener, then starts a request. A successful load puts the view into a
 * new AdMobBannerHolder and passes it to the load listener. A failure passes the numeric error
 * code as a string. Close and leave-application events go to AdManager with that same holder.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * 类描述： AdMob Banner 广告的加载类
**/

public class AdMobBanner extends AdProvider {

    /**
     * Size given to the AdView in doLoad; the one-argument constructor sets medium rectangle.
     */
    private AdSize adSize = null;

    public AdMobBanner(AdSlotKey key) {
        super(key);
        adSize = AdSize.MEDIUM_RECTANGLE;
    }

    public AdMobBanner(AdSlotKey key, AdSize adSize) {
        super(key);
        this.adSize = adSize;
    }

    @Override
    public void doLoad(final Context context,final AdLoadListener listener) {
        final AdView adView = new AdView(context);
        adView.setAdUnitId(key.getUnitId());
        adView.setAdSize(adSize);
        // The holder is made before the request so that every callback, including failure, reports
        // the same object.
        final AdMobBannerHolder holder = new AdMobBannerHolder(key);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdManager.onAdDismissed(holder);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                listener.onError(AdMobBanner.this,holder, i + "");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app is reported as onAdClosed, while the ad's own close callback
                // maps to onAdDismissed.
                AdManager.onAdClosed(holder);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The view is stored only on success, so the holder passed to onError carries no
                // view.
                holder.setAdView(adView);
                listener.onLoaded(AdMobBanner.this,holder);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
