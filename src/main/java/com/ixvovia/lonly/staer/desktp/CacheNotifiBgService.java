/*
 * Each start sets one wake-up alarm INTERVAL from now and then stops the service, so reminders
 * keep coming only while the alarm's receiver keeps starting it.
 */
package com.ixvovia.lonly.staer.desktp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Schedules the next clean reminder: an alarm that {@link CacheAlarmReceiver} answers, which
 * starts this service again to schedule the one after.
 */
public class CacheNotifiBgService extends Service {

    /** Time between two clean reminders. */
    static final long INTERVAL = AlarmManager.INTERVAL_HALF_DAY;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent alarm = new Intent(this, CacheAlarmReceiver.class);
        // The same request code and intent give the same PendingIntent every time, so each set
        // replaces the pending alarm rather than adding another.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // set is inexact on newer platforms, so the reminder may fire some time after twelve
        // hours.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, pending);
        // stopSelf(startId) leaves the service running if a newer start has already arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
