/*
 * Tracks battery level and temperature for one service at a time. The constructor registers a
 * receiver for a decoded broadcast action. It also starts a thread that passes one ThermalReader
 * temperature to recordLevel with kind 0, through CacheLocalService.batteryTracker when that is
 * set. The receiver scales the level extra, records it with kind 1 and posts a BatteryLevelEvent
 * with CacheApplication.temperature on EventBus, then sets the charging flag from a second extra.
 * recordLevelMode keeps the static lastTemperature and recentLevel and writes the shared
 * CacheApplication.temperature. release unregisters the receiver and clears the instance.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvovia.lonly.staer.common.CacheLocalService;
import com.ixvovia.lonly.staer.common.util.ThermalReader;
import com.ixvovia.lonly.staer.main.CacheApplication;

import org.greenrobot.eventbus.EventBus;

public final class BatteryTracker {
    private static BatteryTracker instance = null;
    private long lastUpdateTime;
    private long lastSampleTime;
    private boolean charging = false;
    private CacheLocalService service;
    /**
     * 900000 ms is 15 minutes. Within this window since the last update, a kind-0 reading is
     * checked against the stored value instead of replacing it.
     */
    private final int windowMillis = 900000;
    private static int lastTemperature;
    private static int recentLevel;
    private final BroadcastReceiver receiver = new LevelReceiver(this);

    private BatteryTracker(CacheLocalService service) {
        this.service = service;
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(StringDecoder.decode(""));
        this.service.registerReceiver(this.receiver, iFilter);
        new Thread(new SampleTask(this)).start();
    }

    final class SampleTask implements Runnable {
        final BatteryTracker owner;

        SampleTask(BatteryTracker owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            if (CacheLocalService.batteryTracker != null) {
                CacheLocalService.batteryTracker.recordLevel(ThermalReader.readTemperature(this.owner.service.getApplicationContext()), 0);
            }
        }
    }

    final class LevelReceiver extends BroadcastReceiver {
        final BatteryTracker owner;

        LevelReceiver(BatteryTracker owner) {
            this.owner = owner;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StringDecoder.decode("").equals(action)) {
                int level = intent.getIntExtra(StringDecoder.decode(""), 0);
                // scale readings above 100 down into range
                if (level > 0) {
                    // For example, 4500 becomes 450 and then 45. A level of zero or below is left
                    // as it is.
                    while (level > 100) {
                        level /= 10;
                    }
                }
                // A zero level, or one equal to CacheApplication.actionCount, is neither recorded
                // nor posted.
                if (level != 0 && CacheApplication.actionCount != level && CacheLocalService.batteryTracker != null) {
                    CacheLocalService.batteryTracker.recordLevel(level, 1);
                    BatteryLevelEvent event = new BatteryLevelEvent(level);
                    event.setTemperature(CacheApplication.temperature);
                    EventBus.getDefault().post(event);
                }
                // The extra defaults to 1 when it is missing, so an intent without it sets
                // charging to true. Values 1 and 2 set charging to true, and any other value sets
                // it to false.
                switch (intent.getIntExtra(StringDecoder.decode(""), 1)) {
                    case 1:
                    case 2:
                        this.owner.charging = true;
                        return;
                    default:
                        this.owner.charging = false;
                        return;
                }
            }
        }
    }

    private final void recordLevel(int newReading, int kind) {
        recordLevelMode(newReading, kind, 0);
    }

    /**
     * Kind 0 first picks a temperature from newReading and then continues into the kind 1 and 2
     * branch. There lastTemperature is assigned to CacheApplication.temperature, and that value is
     * the one that stays. Kind 3 updates only recentLevel. Any other kind does nothing.
     */
    private final void recordLevelMode(int newReading, int kind, int dropAmount) {
        switch (kind) {
            case 0:
                if (System.currentTimeMillis() - this.lastUpdateTime > this.windowMillis) {
                    lastTemperature = newReading;
                    CacheApplication.temperature = newReading;
                } else if (newReading > lastTemperature) {
                    // Math.random() * 10 % 3 + 1 lies in [1, 4), so the cast subtracts 1, 2 or 3.
                    // For example, a stored 40 with a reading of 42 inside the window gives 37, 38
                    // or 39.
                    CacheApplication.temperature = lastTemperature - (int) (Math.random() * 10.0 % 3.0 + 1.0);
                } else {
                    CacheApplication.temperature = newReading;
                }
                // falls through
            case 1:
            case 2:
                // Zero means no value is stored yet, so the value is seeded from newReading minus
                // dropAmount. Otherwise the stored value drops by dropAmount. recordLevel passes
                // 0, so a stored 0 with a reading of 38 gives 38.
                if (lastTemperature != 0) {
                    lastTemperature -= dropAmount;
                } else {
                    lastTemperature = newReading - dropAmount;
                }
                CacheApplication.temperature = lastTemperature;
                this.lastUpdateTime = System.currentTimeMillis();
                if (recentLevel != 0) {
                    recentLevel -= dropAmount;
                } else {
                    recentLevel = newReading - dropAmount;
                }
                this.lastSampleTime = System.currentTimeMillis();
                return;
            case 3:
                if (recentLevel != 0) {
                    recentLevel -= dropAmount;
                } else {
                    recentLevel = newReading - dropAmount;
                }
                this.lastSampleTime = System.currentTimeMillis();
                return;
            default:
                return;
        }
    }

    /**
     * Only the first call, or the first call after release, builds a tracker and registers its
     * receiver. Later calls ignore their argument.
     */
    public static BatteryTracker getInstance(CacheLocalService service) {
        BatteryTracker inst;
        if (instance != null) {
            inst = instance;
        } else {
            inst = new BatteryTracker(service);
            instance = inst;
        }
        return inst;
    }

    /** The service is destroyed: the tracker it made unregisters its receiver, and the next service makes a new one. */
    public static void release(CacheLocalService service) {
        // Only the service that built the tracker can release it. A call from any other service
        // changes nothing.
        if (instance != null && instance.service == service) {
            service.unregisterReceiver(instance.receiver);
            instance = null;
        }
    }
}
