package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for MoPub's StaticNativeAd: the stand-in's ad has the title "Ad", a body and a call to
 * action, and no image urls (nothing is downloaded here).
 */
public class StaticNativeAd extends BaseNativeAd {

    public String getTitle() {
        return "Ad";
    }

    public String getText() {
        return "Stand-in ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    public Map<String, Object> getExtras() {
        return new HashMap<String, Object>();
    }
}
