/*
 * Loads one Facebook native ad for a slot key, but only when AdThrottle's cooldown is over;
 * otherwise it reports no ad at once. On success the ad is stored in a FacebookAdHolder and passed
 * on. Load, error and click events are also logged through AdStats. Error code 1002 starts a new
 * cooldown, which makes later doLoad calls return no ad until AdThrottle reports it over.
 */
package app.core;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ixvovia.lonly.staer.main.CacheApplication;

/**
 * 类描述： Facebook Native广告的加载类
**/
public class FacebookNativeAd extends AdProvider {

    public FacebookNativeAd(AdSlotKey key) {
        super(key);
    }

    /**
     * Replaces the provider's expiry value with a fixed 15000.
     */
    @Override
    public long getExpireDuration() {
        return 15000;
    }

    @Override
    public void doLoad(final Context context, final AdLoadListener listener) {
        // Returns before any holder or request is created, so listener.onNoAd is the only callback
        // on this path.
        if (!AdThrottle.isCooldownOver(context)) {
            listener.onNoAd(this);
            return;
        }
        final String placementId = key.getUnitId();
        final FacebookAdHolder holder = new FacebookAdHolder(key);
        // Built with CacheApplication.globalContext, not the passed context; the passed context is
        // used only for AdThrottle.
        final NativeAd nativeAd = new NativeAd(CacheApplication.globalContext, placementId);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(FacebookNativeAd.this, holder, "" + adError.getErrorCode());
                // Only this code records a cooldown; every error code is still logged below.
                if (adError.getErrorCode() == 1002) {
                    AdThrottle.recordCooldown(context);
                }
                AdStats.logMessagePair(AdThrottle.ERROR_EVENT, adError.getErrorCode() + "");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                holder.setNativeAd((NativeAd)ad);
                listener.onLoaded(FacebookNativeAd.this, holder);
                AdStats.logMessage(AdThrottle.LOADED_EVENT);
            }

            // A click is reported to AdManager as onAdClosed.
            @Override
            public void onAdClicked(Ad ad) {
                AdManager.onAdClosed(holder);
                AdStats.logMessage(AdThrottle.CLICK_EVENT);
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        });
        nativeAd.loadAd();
    }

}
