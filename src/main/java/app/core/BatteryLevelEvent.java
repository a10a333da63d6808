package app.core;

/**
 * Posted by {@link BatteryTracker} on each battery change: the battery level (percent) and the
 * reading the tracker keeps in {@code CacheApplication.temperature} (the temperature from
 * {@code ThermalReader} where the device gives one). The lock screens show both.
 */
public class BatteryLevelEvent {

    private final int level;
    private int temperature;

    public BatteryLevelEvent(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
