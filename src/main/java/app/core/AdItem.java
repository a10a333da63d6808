/*
 * Value object for one ad unit, built by AdCacheStore from a slot's stored array; none of its
 * fields change after construction.
 */
package app.core;

/**
 * One ad unit a slot asks for: the slot, the ad network, the ad format and, where the synced
 * configuration names it, the unit id (else {@link AdIdResolver} resolves it).
 */
public class AdItem {
    public final int slot;
    public final int network;
    public final int format;
    /**
     * Null where the stored unit has no "id".
     */
    public final String unitId;

    public AdItem(int slot, int network, int format) {
        this(slot, network, format, null);
    }

    public AdItem(int slot, int network, int format, String unitId) {
        this.slot = slot;
        this.network = network;
        this.format = format;
        this.unitId = unitId;
    }
}
