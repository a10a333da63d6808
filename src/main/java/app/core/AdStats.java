/*
 * Builds ad analytics events, sends them through MobclickAgent, and writes many of them to Log.e
 * too. getPositionName, getSourceName and getTypeName map numeric codes to names, which are then
 * joined into event names and map values. Entry points such as logAdLoaded, logAdDisplayed,
 * logAdClick and logAdError fan out to private helpers that each send one event, so a single ad
 * action produces several events. init must run first: it stores the context and creates the
 * shared locationInfo that supplies the country value.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;

import java.util.HashMap;
import java.util.Map;

public class AdStats {
    /**
     * Set only by init and passed to every MobclickAgent call, so it must be non-null before any
     * logging.
     */
    public static Context context;

    private static final String tag = AdStats.class.getSimpleName();

    /**
     * Null until init runs, so any method that calls getLocation on it throws NullPointerException
     * if called earlier. sendEvent, logAdStateEvent, logPositionLog and the three name lookups
     * don't read it.
     */
    private static LocationInfoBean locationInfo;


    /**
     * Maps a position code to its name. The default sits in the middle of the cases, but Java
     * ignores case order, so it still catches only unlisted codes such as 2, 5, 14 or 41. Only
     * 1001 returns a literal, app_exit.
     */
    public static String getPositionName(int pos) {
        switch (pos) {
            case 1:
                return StringDecoder.decode("");
            case 3:
                return StringDecoder.decode("");
            case 4:
                return StringDecoder.decode("");
            default:
                return StringDecoder.decode("");
            case 6:
                return StringDecoder.decode("");
            case 7:
                return StringDecoder.decode("");
            case 8:
                return StringDecoder.decode("");
            case 9:
                return StringDecoder.decode("");
            case 10:
                return StringDecoder.decode("");
            case 11:
                return StringDecoder.decode("");
            case 12:
                return StringDecoder.decode("");
            case 13:
                return StringDecoder.decode("");
            case 20:
                return StringDecoder.decode("");
            case 21:
                return StringDecoder.decode("");
            case 22:
                return StringDecoder.decode("");
            case 23:
                return StringDecoder.decode("");
            case 24:
                return StringDecoder.decode("");
            case 25:
                return StringDecoder.decode("");
            case 26:
                return StringDecoder.decode("");
            case 27:
                return StringDecoder.decode("");
            case 28:
                return StringDecoder.decode("");
            case 29:
                return StringDecoder.decode("");
            case 30:
                return StringDecoder.decode("");
            case 31:
                return StringDecoder.decode("");
            case 32:
                return StringDecoder.decode("");
            case 33:
                return StringDecoder.decode("");
            case 34:
                return StringDecoder.decode("");
            case 35:
                return StringDecoder.decode("");
            case 36:
                return StringDecoder.decode("");
            case 37:
                return StringDecoder.decode("");
            case 38:
                return StringDecoder.decode("");
            case 39:
                return StringDecoder.decode("");
            case 40:
                return StringDecoder.decode("");
            case 1001:
                return "app_exit";
            case 2003:
                return StringDecoder.decode("");
            case 2004:
                return StringDecoder.decode("");
        }
    }

    /**
     * Stores the combined position_source_type key under total and also returns it, so the caller
     * can reuse it for country_total.
     */
    private static String putTotal(CachedAd adItem, HashMap<String, String> hashMap) {
        String buildKey = buildKey(adItem, hashMap, adItem.getPosition());
        hashMap.put("total", buildKey);
        return buildKey;
    }

    /**
     * Joins the three names with underscores: names P, S and T give P_S_T. With a non-null map it
     * also records each name under position, source and type; a null map just skips that step.
     */
    private static String buildKey(CachedAd adItem, HashMap<String, String> hashMap, int pos) {
        String positionName = getPositionName(pos);
        String sourceName = getSourceName(adItem.getKey().getNetwork());
        String typeName = getTypeName(adItem.getKey().getFormat());
        if (hashMap != null) {
            hashMap.put("position", positionName);
            hashMap.put("source", sourceName);
            hashMap.put("type", typeName);
        }
        return positionName + "_" + sourceName + "_" + typeName;
    }

    /**
     * Builds the event name from the three looked-up names with separators. logMessage then writes
     * it to Log.e and sends it with the country attached.
     */
    public static void logEvent(int pos, int network, int format) {
        StringBuilder append = new StringBuilder().append(getPositionName(pos)).append(StringDecoder.decode(""))
                .append(getSourceName(network)).append(StringDecoder.decode(""))
                .append(getTypeName(format)).append(StringDecoder.decode(""));
        logMessage(append.append(StringDecoder.decode("")).toString());
    }

    public static void logEventWithValue(int pos, int network, int format, long lastShownTime) {
        boolean shownBefore;
        StringBuilder append = new StringBuilder().append(getPositionName(pos)).append(StringDecoder.decode(""))
                .append(getSourceName(network)).append(StringDecoder.decode(""))
                .append(getTypeName(format)).append(StringDecoder.decode(""));
        String sb = append.append(StringDecoder.decode("")).toString();
        // Any non-zero lastShownTime, including a negative one, counts as shown before. logFlag
        // then adds the flag entry only when it is true.
        if (lastShownTime != 0) {
            shownBefore = true;
        } else {
            shownBefore = false;
        }
        logFlag(sb, shownBefore);
    }

    /**
     * The label is sent as the event's value through logMessagePair, which also adds the country.
     */
    public static void logEventWithLabel(int pos, int network, int format, String label) {
        StringBuilder append = new StringBuilder().append(getPositionName(pos)).append(StringDecoder.decode(""))
                .append(getSourceName(network)).append(StringDecoder.decode(""))
                .append(getTypeName(format)).append(StringDecoder.decode(""));
        logMessagePair(append.append(StringDecoder.decode("")).toString(), label);
    }

    /**
     * Must run before the other logging calls. AdSdkInitializer.init calls it with the application
     * context.
     */
    public static void init(Context appContext) {
        context = appContext;
        locationInfo = new LocationInfoBean(context);
    }

    /**
     * Sends one event named after the ad's source, then a second, position-named event through
     * logAdTrack.
     */
    public static void logAdEvent(CachedAd adItem) {
        String event = getSourceName(adItem.getKey().getNetwork()) + StringDecoder.decode("");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        hashMap.put(StringDecoder.decode(""), getPositionName(adItem.getPosition()));
        MobclickAgent.onEvent(context, event, hashMap);
        logAdTrack(adItem, StringDecoder.decode(""));
    }

    /**
     * Works like the single-argument overload but also puts the error text into the event map.
     */
    public static void logAdEvent(CachedAd adItem, String error) {
        String event = getSourceName(adItem.getKey().getNetwork()) + StringDecoder.decode("");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        hashMap.put(StringDecoder.decode(""), error);
        hashMap.put(StringDecoder.decode(""), getPositionName(adItem.getPosition()));
        MobclickAgent.onEvent(context, event, hashMap);
        logAdTrack(adItem, StringDecoder.decode(""));
    }

    /**
     * Reports a load three ways: a per-source state event, a full-rate event, and a display-rate
     * event, each with the state loaded.
     */
    public static void logAdLoaded(AdProvider adProvider, CachedAd adItem) {
        logAdStateEvent(adItem, "loaded");
        logAdState(adItem, "loaded");
        logAdDisplay(adItem, "loaded");
    }

    public static void logClassEvent(Class<?> cls, String str, int i) {
    }

    /**
     * Logs at error level in every build, then sends the event with only the country attached.
     */
    public static void logMessage(String event) {
        Log.e(tag, event);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        MobclickAgent.onEvent(context, event, hashMap);
    }

    public static void logMessagePair(String event, String value) {
        Log.e(tag, new StringBuilder().append(event).append(StringDecoder.decode("")).append(value).toString());
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), value);
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        MobclickAgent.onEvent(context, event, hashMap);
    }

    /**
     * Sends the map as given and adds no country, so callers that want a country must put it in
     * themselves.
     */
    public static void sendEvent(String event, HashMap<String, String> hashMap) {
        MobclickAgent.onEvent(context, event, hashMap);
    }

    public static void logFlag(String event, boolean flag) {
        Log.e(tag, event + StringDecoder.decode("") + flag);
        HashMap hashMap = new HashMap();
        // Adds the entry only when the flag is true, so false shows up as a missing key rather
        // than as the string false.
        if (flag) {
            hashMap.put(StringDecoder.decode(""), "" + flag);
        }
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        MobclickAgent.onEvent(context, event, hashMap);
    }

    /**
     * Always writes country. country_total is written only when total is non-null: a location X
     * and total P_S_T give X_P_S_T.
     */
    private static void putCountry(Map<String, String> map, String total) {
        map.put("country", locationInfo.getLocation());
        if (total != null) {
            map.put("country_total", locationInfo.getLocation() + "_" + total);
        }
    }

    /**
     * Maps a network code to a source name. Codes 1, 4 to 7, 10, anything above 14 and negative
     * codes all share the default name.
     */
    public static String getSourceName(int network) {
        switch (network) {
            case 0:
                return StringDecoder.decode("");
            default:
                return StringDecoder.decode("");
            case 2:
                return StringDecoder.decode("");
            case 3:
                return StringDecoder.decode("");
            case 8:
                return StringDecoder.decode("");
            case 9:
                return StringDecoder.decode("");
            case 11:
                return StringDecoder.decode("");
            case 12:
                return StringDecoder.decode("");
            case 13:
                return StringDecoder.decode("");
            case 14:
                return StringDecoder.decode("");
        }
    }

    public static void logPositionEvent(int pos, int network, int format) {
        StringBuilder append = new StringBuilder().append(getPositionName(pos)).append(StringDecoder.decode(""))
                .append(getSourceName(network)).append(StringDecoder.decode(""))
                .append(getTypeName(format)).append(StringDecoder.decode(""));
        logMessage(append.append(StringDecoder.decode("")).toString());
    }

    /**
     * The extra true entry is added only when isNeverShown reports the ad has been shown before.
     */
    public static void logAdEventFlag(CachedAd adItem) {
        String event = getSourceName(adItem.getKey().getNetwork()) + StringDecoder.decode("");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        if (!adItem.isNeverShown()) {
            hashMap.put(StringDecoder.decode(""), "true");
        }
        hashMap.put(StringDecoder.decode(""), getPositionName(adItem.getPosition()));
        MobclickAgent.onEvent(context, event, hashMap);
        logAdTrack(adItem, StringDecoder.decode(""));
    }

    /**
     * Besides the two state events, sends ad_error_center keyed by unit and by source. For
     * example, unit U and error E give adid_error U_E.
     */
    public static void logAdError(CachedAd adItem, String error) {
        logAdStateEvent(adItem, "error");
        logAdState(adItem, "error");
        HashMap hashMap = new HashMap();
        AdSlotKey key = adItem.getKey();
        hashMap.put("adid_error", key.getUnitId() + "_" + error);
        hashMap.put("source_error", getSourceName(key.getNetwork()) + "_" + error);
        sendEvent("ad_error_center", hashMap);
    }

    /**
     * Codes 1 to 4 each have their own name. Every other value, including 0 and negatives, gets
     * the default.
     */
    public static String getTypeName(int format) {
        switch (format) {
            case 1:
                return StringDecoder.decode("");
            case 2:
                return StringDecoder.decode("");
            case 3:
                return StringDecoder.decode("");
            case 4:
                return StringDecoder.decode("");
            default:
                return StringDecoder.decode("");
        }
    }

    /**
     * Only writes to Log.e; nothing is sent to analytics.
     */
    public static void logPositionLog(int pos, int network, int format) {
        String message = getPositionName(pos) + StringDecoder.decode("") + getSourceName(network) + StringDecoder.decode("") + getTypeName(format) + StringDecoder.decode("") + StringDecoder.decode("");
        Log.e(tag, message);
    }

    public static void logAdAction(CachedAd adItem) {
        String event = getSourceName(adItem.getKey().getNetwork()) + StringDecoder.decode("");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        hashMap.put(StringDecoder.decode(""), getPositionName(adItem.getPosition()));
        MobclickAgent.onEvent(context, event, hashMap);
        logAdTrack(adItem, StringDecoder.decode(""));
    }

    /**
     * The event name is the position name plus the suffix, and the source goes into the map. So
     * each suffix is reported separately per position.
     */
    private static void logAdTrack(CachedAd adItem, String suffix) {
        String event = getPositionName(adItem.getPosition()) + suffix;
        Log.e(tag, event);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(StringDecoder.decode(""), locationInfo.getLocation());
        hashMap.put(StringDecoder.decode(""), getSourceName(adItem.getKey().getNetwork()));
        MobclickAgent.onEvent(context, event, hashMap);
    }

    /**
     * A click sends the per-source state event and the click-rate event only. Unlike loads and
     * displays, it sends no full-rate or display-rate event.
     */
    public static void logAdClick(CachedAd adItem) {
        logAdStateEvent(adItem, "clicked");
        logAdClickRate(adItem, "clicked");
    }

    /**
     * Sends source_full_rate with the state combined four ways. For example, unit U, type T and
     * state loaded give state U_T_loaded and type_state T_loaded.
     */
    private static void logAdState(CachedAd adItem, String state) {
        HashMap hashMap = new HashMap();
        AdSlotKey key = adItem.getKey();
        String typeName = getTypeName(key.getFormat());
        String unitId = key.getUnitId();
        hashMap.put("state_total", state);
        hashMap.put("state", unitId + "_" + typeName + "_" + state);
        hashMap.put("type_state", typeName + "_" + state);
        hashMap.put("state_country", state + "_" + locationInfo.getLocation());
        sendEvent(getSourceName(key.getNetwork()) + "_full_rate", hashMap);
    }

    /**
     * showCount separates first from repeat displays. The load-gap event fires only when showCount
     * is exactly 1 and the state event when it is 1 or below. The display-rate and click-rate
     * events fire on every display.
     */
    public static void logAdDisplayed(CachedAd adItem) {
        logAdLoadGap(adItem);
        if (adItem.showCount <= 1) {
            logAdStateEvent(adItem, "displayed");
        }
        logAdDisplay(adItem, "displayed");
        logAdClickRate(adItem, "displayed");
    }

    private static void logAdDisplay(CachedAd adItem, String state) {
        HashMap hashMap = new HashMap();
        AdSlotKey key = adItem.getKey();
        String sourceName = getSourceName(key.getNetwork());
        String typeName = getTypeName(key.getFormat());
        String unitId = key.getUnitId();
        // coverage_A is written only while showCount is at most 1, while coverage_B below is
        // written on every call.
        if (adItem.showCount <= 1) {
            hashMap.put("coverage_A", unitId + "_" + typeName + "_" + state);
        }
        hashMap.put("coverage_B", unitId + "_" + typeName + "_" + state);
        hashMap.put("state", state);
        hashMap.put("state_country", state + "_" + locationInfo.getLocation());
        hashMap.put("type_state", typeName + "_" + state);
        sendEvent(sourceName + "_display_rate", hashMap);
    }

    // Reports the seconds between the ad's creation and its first display.
    private static void logAdLoadGap(CachedAd adItem) {
        if (adItem.showCount == 1) {
            // The later division by 1000 truncates, so a gap of 4,999 ms reports 4 seconds and
            // anything under 1,000 ms reports 0.
            int elapsedMillis = (int) (System.currentTimeMillis() - adItem.getCreatedTime());
            HashMap<String, String> hashMap = new HashMap<>();
            // putTotal fills in position, source, type and total. putCountry then adds country and
            // writes country_total again with the same value.
            String total = putTotal(adItem, hashMap);
            hashMap.put("country_total", locationInfo.getLocation() + "_" + total);
            putCountry(hashMap, total);
            MobclickAgent.onEventValue(context, "gap_load_show", hashMap, elapsedMillis / 1000);
        }
    }

    private static void logAdClickRate(CachedAd adItem, String state) {
        HashMap hashMap = new HashMap();
        AdSlotKey key = adItem.getKey();
        String typeName = getTypeName(key.getFormat());
        String unitId = key.getUnitId();
        // The first display (showCount at most 1) sets display_count to first; later displays set
        // it to duplicate.
        if (adItem.showCount <= 1) {
            hashMap.put("", unitId + "_" + typeName + "_" + state);
            hashMap.put("display_count", "first");
        } else {
            hashMap.put("display_count", "duplicate");
        }
        // display_at ties the unit and type to the position, and is added for displays only, not
        // for clicks.
        if (state.equals("displayed")) {
            hashMap.put("display_at", unitId + "_" + typeName + "_" + getPositionName(adItem.getPosition()));
        }
        hashMap.put("position_cr", getPositionName(adItem.getPosition()) + "_" + state);
        hashMap.put("state", state);
        hashMap.put("", unitId + "_" + typeName + "_" + state);
        hashMap.put("type_state", typeName + "_" + state);
        hashMap.put("state_country", state + "_" + locationInfo.getLocation());
        sendEvent(getSourceName(key.getNetwork()) + "_click_rate", hashMap);
    }

    /**
     * Sends source_event. The state itself is used as a key, so state clicked maps clicked to the
     * position name.
     */
    private static void logAdStateEvent(CachedAd adItem, String state) {
        AdSlotKey key = adItem.getKey();
        String sourceName = getSourceName(key.getNetwork());
        String typeName = getTypeName(key.getFormat());
        String unitId = key.getUnitId();
        String event = sourceName + "_event";
        HashMap hashMap = new HashMap();
        hashMap.put("state", state);
        hashMap.put("type_state", typeName + "_" + state);
        hashMap.put("adid_state", unitId + "_" + typeName + "_" + state);
        hashMap.put(state + "", getPositionName(adItem.getPosition()));
        sendEvent(event, hashMap);
    }
}
