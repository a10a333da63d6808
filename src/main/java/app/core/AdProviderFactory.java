package app.core;

/**
 * Makes the provider that loads a unit. Networks: 2 Facebook (native), 3 MoPub native, 9 MoPub
 * interstitial, 11 AdMob (format 1 banner, 2 native express, 4 interstitial). Any other network or
 * AdMob format has no provider here: null, and AdManager goes on to the slot's next unit.
 */
public class AdProviderFactory {

    public static AdProvider create(AdSlotKey key) {
        switch (key.getNetwork()) {
            case 2:
                return new FacebookNativeAd(key);
            case 3:
                return new MoPubNativeAd(key);
            case 9:
                return new MoPubInterstitialAd(key);
            case 11:
                switch (key.getFormat()) {
                    case 1:
                        return new AdMobBanner(key);
                    case 2:
                        return new AdMobNativeExpress(key);
                    case 4:
                        return new AdMobInterstitial(key);
                }
                break;
        }
        return null;
    }
}
