/*
 * Sets up the analytics and ad SDKs in a fixed order. It stores the application context first,
 * because both the analytics setup and AdStats read it. Ad location data is then limited before
 * any ads are requested.
 */
package app.core;

import android.content.Context;

import com.mopub.common.MoPub;
import com.umeng.analytics.MobclickAgent;

public class AdSdkInitializer {
    public static void init(Context context) {
        AdConfig.context = context.getApplicationContext();
        initAnalytics(AdConfig.context);
        // This call must come before any AdStats logging, because it creates the location object
        // that most AdStats methods read.
        AdStats.init(AdConfig.context);
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        // Location is reported truncated to four decimal digits of precision.
        MoPub.setLocationPrecision(4);
        // The call is skipped when retry mode is 1. The returned key is discarded.
        if (AppPrefs.getRetryMode(AdConfig.context) != 1) {
            AppPrefs.getCacheKey(AdConfig.context);
        }
    }

    private static void initAnalytics(Context context) {
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.c(false);
        MobclickAgent.a(true);
        MobclickAgent.b(false);
    }
}
