/*
 * Outcomes a provider reports for one load: no fill, a loaded ad, or a failure with a message.
 */
package app.core;

public interface AdLoadListener {
    void onNoAd(AdProvider provider);

    void onLoaded(AdProvider provider, CachedAd item);

    void onError(AdProvider provider, CachedAd item, String message);
}
