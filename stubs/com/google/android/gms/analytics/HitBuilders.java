package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' HitBuilders: a screen view hit is a map naming its type. */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            // The real builder keys the hit type as "&t", not "type".
            hit.put("type", "screenview");
            return hit;
        }
    }
}
