package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (no network here): a request carries nothing the
 * stand-in views need; the error codes are the SDK's.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
