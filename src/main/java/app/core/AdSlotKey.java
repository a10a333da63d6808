/*
 * Identifies an ad slot by unit id, network and format, and serves as the HashMap key in the cache
 * and the fetch tracker. equals compares all three fields, the unit id null-safely through
 * TextUtils.equals. hashCode is built from a string of the same three fields, so equal keys hash
 * equally. Because setters can change a key, changing one after it is stored in a map would leave
 * its entry unreachable.
 */
package app.core;

import android.text.TextUtils;

public class AdSlotKey {
    String unitId;
    int network;
    int format;

    public String getUnitId() {
        return unitId;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getNetwork() {
        return network;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdSlotKey) {
            AdSlotKey other = (AdSlotKey)o;
            return network == other.network && format == other.format &&
                    TextUtils.equals(unitId, other.unitId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (unitId + StringDecoder.decode("") + network + StringDecoder.decode("") + format).hashCode();
    }

    @Override
    public String toString() {
        return hashCode() + StringDecoder.decode("") + unitId + StringDecoder.decode("") + network + StringDecoder.decode("") + format
                + StringDecoder.decode("");
    }
}
