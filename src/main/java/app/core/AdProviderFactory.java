/*
 * Maps an AdSlotKey's network and format to a provider that loads that unit, and returns null for
 * any pair it does not handle.
 */
package app.core;

/**
 * Makes the provider that loads a unit. Networks: 2 Facebook and 3 MoPub native (formats 2 native
 * express, 3 native), 9 MoPub interstitial (format 4), 11 AdMob (format 1 banner, 2 native express,
 * 4 interstitial). Any other network or format has no provider here: null, and AdManager goes on
 * to the slot's next unit.
 */
public class AdProviderFactory {

    public static AdProvider create(AdSlotKey key) {
        // For networks 2 and 3, formats 2 and 3 both count as native; the AdMob branch below tells
        // them apart.
        boolean nativeFormat = key.getFormat() == 2 || key.getFormat() == 3;
        switch (key.getNetwork()) {
            case 2:
                return nativeFormat ? new FacebookNativeAd(key) : null;
            case 3:
                return nativeFormat ? new MoPubNativeAd(key) : null;
            case 9:
                return key.getFormat() == 4 ? new MoPubInterstitialAd(key) : null;
            case 11:
                switch (key.getFormat()) {
                    case 1:
                        return new AdMobBanner(key);
                    case 2:
                        return new AdMobNativeExpress(key);
                    case 4:
                        return new AdMobInterstitial(key);
                }
                // Reached for AdMob with an unlisted format: e.g. network 11 with format 3 matches
                // no case and ends in null.
                break;
        }
        return null;
    }
}
