package app.core;

/**
 * Posted by {@link BatteryTracker} on each battery change: the battery level (percent) and the
 * reading the tracker keeps in {@code CacheApplication.pendingCount} (the temperature from
 * {@code ThermalReader} where the device gives one). The lock screens show both.
 */
public class BatteryLevelEvent {

    private final int level;
    private int pendingCount;

    public BatteryLevelEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }
}
