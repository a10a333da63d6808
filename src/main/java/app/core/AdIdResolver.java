/*
 * Maps an ad request to a unit ID string in two stages: resolveId picks a per-network lookup by
 * the item's network number, and that lookup switches on the item's slot number to pick the
 * string. Each lookup starts from null and returns it unchanged when the slot has no case, and
 * resolveId does the same for a network with no case, so callers must handle null. Only the
 * network-11 lookup reads values from AdConfig, the others return string literals, and the
 * network-13 lookup returns null for every slot.
 */
package app.core;

public class AdIdResolver {

    /**
     * Dispatches on unit.network to one of eight lookups. For example, network 11 with slot 28
     * goes to getAdMobId and yields AdConfig.firstValue, while network 5 matches no case and
     * yields null without the slot being read.
     */
    public static String resolveId(AdItem unit) {
        String unitId = null;

        switch (unit.network) {
            case 2:
                unitId = getFacebookId(unit);
                break;
            case 3:
                unitId = getMoPubNativeId(unit);
                break;
            case 8:
                unitId = getRewardedTag(unit);
                break;
            case 9:
                unitId = getInterstitialTag(unit);
                break;
            case 11:
                unitId = getAdMobId(unit);
                break;
            case 13:
                unitId = getNativeTag(unit);
                break;
            case 14:
                unitId = getVideoTag(unit);
                break;
            case 15:
                unitId = getDefaultTag(unit);
                break;
        }

        return unitId;
    }

    /**
     * Lookup for network 15; slots are grouped into shared cases, and a slot outside the listed
     * ones, such as 2 or 1001, returns null.
     */
    private static String getDefaultTag(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 8:
            case 12:
            case 13:
            case 28:
            case 29:
            case 30:
            case 31:
                targetId = "";
                break;
            case 7:
            case 20:
            case 21:
            case 22:
            case 23:
            case 33:
            case 35:
            case 37:
            case 39:
                targetId = "";
                break;
            case 9:
            case 24:
            case 25:
            case 26:
            case 27:
            case 34:
            case 36:
            case 38:
            case 40:
            case 2003:
            case 2004:
                targetId = "";
                break;
            case 10:
            case 11:
                targetId = "";
                break;
            case 32:
                targetId = "";
                break;
        }

        return targetId;
    }

    /**
     * Lookup for network 11 and the only one that reads AdConfig fields, so its results depend on
     * what AdConfig holds at call time. Slot 1001 shares AdConfig.secondValue with slot 3, slot
     * 2004 shares fifthValue with slot 7, and slot 2003 shares eighthValue with slot 10.
     */
    private static String getAdMobId(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                targetId = AdConfig.firstValue;
                break;
            case 3:
            case 1001:
                targetId = AdConfig.secondValue;
                break;
            case 4:
                targetId = AdConfig.thirdValue;
                break;
            case 6:
                targetId = AdConfig.fourthValue;
                break;
            case 7:
            case 20:
            case 21:
            case 22:
            case 23:
            case 33:
            case 35:
            case 37:
            case 39:
            case 2004:
                targetId = AdConfig.fifthValue;
                break;
            case 8:
                targetId = AdConfig.sixthValue;
                break;
            case 9:
                targetId = AdConfig.seventhValue;
                break;
            case 10:
            case 12:
            case 24:
            case 27:
            case 34:
            case 36:
            case 38:
            case 2003:
                targetId = AdConfig.eighthValue;
                break;
            case 11:
            case 13:
                targetId = AdConfig.ninthValue;
                break;
            // Slots 25, 26 and 40 get a fixed literal here rather than an AdConfig field.
            case 25:
            case 26:
            case 40:
                targetId = "YOUR_ADMOB_AD_UNIT_ID";
                break;
        }
        return targetId;
    }

    /**
     * Lookup for network 13; it ignores the item and returns null, so resolveId yields null for
     * this network whatever the slot.
     */
    private static String getNativeTag(AdItem unit) {
        return null;
    }

    /**
     * Lookup for network 14. It covers slots 1 to 13 except 2 and 5, every slot from 20 to 40, and
     * 2003 and 2004; any other slot returns null.
     */
    private static String getVideoTag(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
            case 20:
            case 21:
            case 22:
            case 23:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 37:
            case 39:
            case 2004:
                targetId = "";
                break;
            case 7:
                targetId = "";
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 24:
            case 25:
            case 26:
            case 27:
            case 34:
            case 36:
            case 38:
            case 40:
            case 2003:
                targetId = "";
                break;
        }

        return targetId;
    }

    /**
     * Lookup for network 3. Unlike the network-11 and network-15 lookups it has no case for slots
     * 33 to 40, so a network-3 item in those slots resolves to null.
     */
    private static String getMoPubNativeId(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                targetId = "";
                break;
            case 3:
            case 20:
            case 21:
            case 22:
            case 23:
            case 2004:
                targetId = "";
                break;
            case 4:
                targetId = "";
                break;
            case 6:
                targetId = "";
                break;
            case 7:
                targetId = "";
                break;
            case 8:
                targetId = "";
                break;
            case 9:
                targetId = "";
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 24:
            case 25:
            case 26:
            case 27:
            case 2003:
                targetId = "";
                break;
        }
        return targetId;
    }

    /**
     * Lookup for network 9. It covers slots 1, 3, 4, 6 to 13, 20, 21, 23 and 28 to 32, so slot 22,
     * slots 24 to 27, slots above 32 and slots 1001, 2003 and 2004 return null.
     */
    private static String getInterstitialTag(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                targetId = "";
                break;
            case 3:
                targetId = "";
                break;
            case 4:
                targetId = "";
                break;
            case 6:
                targetId = "";
                break;
            case 7:
            case 20:
            case 21:
            case 23:
                targetId = "";
                break;
            case 8:
                targetId = "";
                break;
            case 9:
                targetId = "";
                break;
            case 10:
            case 12:
                targetId = "";
                break;
            case 11:
            case 13:
                targetId = "";
                break;
        }
        return targetId;
    }

    /**
     * Lookup for network 2. Several slots share one literal: slots 3, 30 and 1001 all return
     * FB_PLACEMENT_ID_2, and slots 8 and 9 both return FB_PLACEMENT_ID_5 through separate cases.
     * Slots 20 to 23, 33 to 40 and 2004 have no case and return null.
     */
    private static String getFacebookId(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 32:
                targetId = "FB_PLACEMENT_ID_1";
                break;
            case 3:
            case 30:
            case 1001:
                targetId = "FB_PLACEMENT_ID_2";
                break;
            case 4:
            case 28:
                targetId = "FB_PLACEMENT_ID_3";
                break;
            case 6:
            case 29:
            case 31:
                targetId = "FB_PLACEMENT_ID_4";
                break;
            case 7:
                targetId = "";
                break;
            case 8:
                targetId = "FB_PLACEMENT_ID_5";
                break;
            case 9:
                targetId = "FB_PLACEMENT_ID_5";
                break;
            case 10:
            case 24:
            case 25:
            case 26:
            case 27:
            case 2003:
                targetId = "FB_PLACEMENT_ID_6";
                break;
            case 11:
                targetId = "FB_PLACEMENT_ID_7";
                break;
            case 12:
                targetId = "FB_PLACEMENT_ID_8";
                break;
            case 13:
                targetId = "FB_PLACEMENT_ID_8";
                break;
        }
        return targetId;
    }

    /**
     * Lookup for network 8. It covers the same slot set as the network-9 lookup, with slots 10 and
     * 12 in their own cases.
     */
    private static String getRewardedTag(AdItem unit) {
        String targetId = null;

        switch (unit.slot) {
            case 1:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                targetId = "";
                break;
            case 3:
                targetId = "";
                break;
            case 4:
                targetId = "";
                break;
            case 6:
                targetId = "";
                break;
            case 7:
            case 20:
            case 21:
            case 23:
                targetId = "";
                break;
            case 8:
                targetId = "";
                break;
            case 9:
                targetId = "";
                break;
            case 10:
                targetId = "";
                break;
            case 11:
            case 13:
                targetId = "";
                break;
            case 12:
                targetId = "";
                break;
        }
        return targetId;
    }

}
