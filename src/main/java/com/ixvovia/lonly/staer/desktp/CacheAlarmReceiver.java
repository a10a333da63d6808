/*
 * onReceive hands each broadcast to showCleanNotification and only prints any exception, so a
 * failure does not escape the receiver. The helper checks AdSwitchHelper, picks a text variant
 * with pickRandomStyle, posts a notification whose tap opens CacheUnLockCleActi, and then starts
 * the background service.
 */
package com.ixvovia.lonly.staer.desktp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.lock.unlock.CacheUnLockCleActi;
import com.ixvovia.lonly.staer.main.AdSwitchHelper;

import java.util.Random;

/**
 * On each alarm, shows one of three random clean notifications when notifications are enabled, then starts
 * CacheNotifiBgService.
 */
public class CacheAlarmReceiver extends BroadcastReceiver {

  /**
   * Default notification sound from RingtoneManager, used by every variant.
   */
  public static Uri getAlarmSound() {
    return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
  }

  private void showCleanNotification(Context context, Intent intent) {
    if (AdSwitchHelper.isNotificationEnabled(context)) {
      Intent cleanIntent = new Intent(context, CacheUnLockCleActi.class);
      cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Request code 4 with FLAG_UPDATE_CURRENT makes each alarm reuse one PendingIntent and
      // refresh it rather than create another.
      PendingIntent pIntent = PendingIntent.getActivity(context, 4, cleanIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder = null;
      // Style 1 and 2 choose the first two texts; 0 falls to the else branch and shows the third.
      int style = this.pickRandomStyle();
      NotificationManager mNotificationManager = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      if (style == 1) {
        builder = new NotificationCompat.Builder(context)
            .setTicker(context.getString(R.string.notify_clean_title1))
            .setSmallIcon(context.getApplicationInfo().icon)
            .setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
            .setContentTitle(context.getString(R.string.notify_clean_title1))
            .setContentText(context.getString(R.string.notifyclean_summary1)).setAutoCancel(true)
            .setOngoing(false).setSound(CacheAlarmReceiver.getAlarmSound())
            .setVibrate(new long[] { 500, 200 }).setContentIntent(pIntent);
        // Every variant posts under id 12250, so a new notification replaces the last one instead
        // of stacking.
        mNotificationManager.notify(12250, builder.build());
      } else if (style == 2) {
        builder = new NotificationCompat.Builder(context)
            .setTicker(context.getString(R.string.notify_clean_title2))
            .setSmallIcon(context.getApplicationInfo().icon)
            .setLargeIcon(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
            .setContentTitle(context.getString(R.string.notify_clean_title2))
            .setContentText(context.getString(R.string.notifyclean_summary2)).setAutoCancel(true)
            .setOngoing(false).setSound(CacheAlarmReceiver.getAlarmSound())
            .setVibrate(new long[] { 500, 200 }).setContentIntent(pIntent);

        mNotificationManager.notify(12250, builder.build());
      } else {
        // Only this branch has its own try. An error in the first two reaches the catch in
        // onReceive, which also skips the service start below.
        try {
          builder = new NotificationCompat.Builder(context)
              .setTicker(context.getString(R.string.notify_clean_title3))
              .setSmallIcon(context.getApplicationInfo().icon)
              .setLargeIcon(
                  BitmapFactory.decodeResource(context.getResources(), R.drawable.logo))
              .setContentTitle(context.getString(R.string.notify_clean_title3))
              .setContentText(context.getString(R.string.notifyclean_summary3)).setAutoCancel(true)
              .setOngoing(false).setSound(CacheAlarmReceiver.getAlarmSound())
              .setVibrate(new long[] { 500, 200 }).setContentIntent(pIntent);
          mNotificationManager.notify(12250, builder.build());
        } catch (Exception e) {
        }

      }
    }
    // Runs even when notifications are disabled.
    context.startService(new Intent(context, CacheNotifiBgService.class));
  }

  /**
   * nextInt(10) % 3 is uneven: 0, 3, 6 and 9 give 0, so the third text shows four times in ten,
   * and 1 and 2 each come three times in ten.
   */
  public synchronized int pickRandomStyle() {
    int i = new Random().nextInt(10);
    return i % 3;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      this.showCleanNotification(context, intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
