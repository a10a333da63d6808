package app.core;

public interface AdLoadListener {
    void onNoAd(AdProvider provider);

    void onLoaded(AdProvider provider, AdItem2 item);

    void onError(AdProvider provider, AdItem2 item, String message);
}
