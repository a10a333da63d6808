/*
 * Keeps one ongoing notification with shortcut buttons for the service that creates it.
 * getInstance builds a single controller, which registers a broadcast receiver; each matching
 * broadcast stores its extras in fields and queues message 1, and the handler then rebuilds the
 * notification if the notification switch is on. Every shortcut launches GuideActivity and names
 * its target screen, while the close button sends a broadcast back to the same receiver, which
 * turns the switch off and reports an analytics event. destroy removes pending messages, the
 * notification and the receiver registration.
 */
package com.ixvovia.lonly.staer.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.core.StringDecoder;

import com.umeng.analytics.MobclickAgent;
import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.ads.internal.bean.LocationInfoBean;
import com.ixvovia.lonly.staer.boost.CaPhoBoostActi;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.main.AdSwitchHelper;
import com.ixvovia.lonly.staer.main.CacheApplication;
import com.ixvovia.lonly.staer.main.GuideActivity;
import com.ixvovia.lonly.staer.main.MainActivity;
import com.ixvovia.lonly.staer.setting.SetActivity;
import com.ixvovia.lonly.staer.softwaremanager.UserApActivity;

import java.util.HashMap;

public class NotificationController {
	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(StringDecoder.decode(""))) {
				progress = intent.getIntExtra(StringDecoder.decode(""), 0);
				CacheApplication.actionCount = progress;
				if (progress > 0) {
					// Values above 100 are divided by 10 until they fit, so 2345 becomes 234 and
					// then 23. CacheApplication.actionCount keeps the unreduced value.
					while (progress > 100) {
						progress /= 10;
					}
				}
				int level = intent.getIntExtra(StringDecoder.decode(""), 100);
				int scale = intent.getIntExtra(StringDecoder.decode(""), 0);
				if (scale != 0) {
					// For example, level 50 with scale 200 gives 25. A scale of 0 leaves the
					// previous percentage in place instead of dividing by zero.
					batteryPercent = 100 * level / scale;
				}
				int rawVoltage = intent.getIntExtra(StringDecoder.decode(""),0);
				double volts;
				// The unit is inferred from the size of the raw value: 4200 gives 4.2, 380 gives
				// 3.8 and 4 gives 4.0.
				if (rawVoltage < 1000) {
					if (rawVoltage < 10) {
						volts = rawVoltage / 1.0;
					} else {
						volts = rawVoltage / 100.0;
					}
				} else {
					volts = rawVoltage / 1000.0;
				}
				voltage = volts;

				switch (intent.getIntExtra(StringDecoder.decode(""), 1)) {
				case 5:
				case 2:
					isCharging = true;
					break;
				default:
					isCharging = false;
				}

				// This is only updated while charging, so when not charging it keeps whatever
				// value it had last.
				if (isCharging) {
					switch (intent.getIntExtra(StringDecoder.decode(""), 1)) {
					case 1:
						isAcPlugged = true;
						break;
					case 4:
					case 2:
						isAcPlugged = false;
						break;
					default:
						isAcPlugged = false;
					}
				}
				// Each broadcast queues its own message, so several broadcasts close together each
				// rebuild the notification.
				handler.sendEmptyMessageDelayed(1, 500);
			} else if (action.equals(StringDecoder.decode(""))) {
				refreshInterval = 15;
				handler.sendEmptyMessageDelayed(1, 500);
			} else if (action.equals(StringDecoder.decode(""))) {
				refreshInterval = intent.getIntExtra(StringDecoder.decode(""), 0);
				handler.sendEmptyMessageDelayed(1, 500);
			} else if (action.equals(closeAction)) {
				// Close button of the notification: turn the notification off and report it
				SetActivity.setNotificationEnabled(context, false);
				LocationInfoBean locationInfoBean = new LocationInfoBean(context);
				HashMap<String, String> map = new HashMap<>();
				map.put(StringDecoder.decode(""), locationInfoBean.getLocation());
				MobclickAgent.onEvent(context, Constants.mobclickEventKey, map);
			}
		}
	}

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The switch is checked again when the delayed message runs, so a refresh queued
				// before the notification was turned off does not bring it back.
				if (AdSwitchHelper.isNotificationEnabled(CacheApplication.appContext)) {
					showNotificationIfSupported();
				}
				break;
			default:
			}
		}
	}

	private static NotificationController instance = null;
	private static final String closeAction = StringDecoder.decode("");
	
	private int refreshInterval = 15;
	private int progress;
	private int batteryPercent;
	private double voltage = 3.9;
	private boolean isCharging = false;
	private boolean isAcPlugged = false;
	private long notificationTime = 0;
	private CacheApplication application;
	private BroadcastReceiver receiver = new ActionReceiver();
	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * the controller.
	 */
	private Handler handler = new RefreshHandler();
	private CacheSupportService service;

	private NotificationController(CacheSupportService cacheSupportService) {
		service = cacheSupportService;
		application = ((CacheApplication) service.getApplication());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(StringDecoder.decode(""));
		intentFilter.addAction(StringDecoder.decode(""));
		intentFilter.addAction(StringDecoder.decode(""));
		intentFilter.addAction(StringDecoder.decode(""));
		intentFilter.addAction(closeAction);
		// Below SDK 11 no receiver is registered and no first refresh is queued.
		if (Build.VERSION.SDK_INT >= 11) {
			this.service.registerReceiver(receiver, intentFilter);
			if (AdSwitchHelper.isNotificationEnabled(service)) {
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		}
	}

	/**
	 * targetClass is used only for its simple name as an extra; the launched component is always
	 * GuideActivity. Each caller passes a different requestCode, because with FLAG_UPDATE_CURRENT,
	 * equal intents that share a code would share one PendingIntent, and the last set of extras
	 * would win for every button.
	 */
	private void setClickActivity(RemoteViews remoteViews, Class<?> targetClass,int resID, int requestCode) {
		Intent intent = new Intent(service, GuideActivity.class);
		// Equals FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK (268435456 + 32768).
		intent.setFlags(268468224);
		intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
		intent.putExtra(StringDecoder.decode(""), targetClass.getSimpleName());
		PendingIntent pendingIntent = PendingIntent.getActivity(this.service,requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(resID, pendingIntent);
	}

	private void setClickBroadcast(RemoteViews remoteViews, int resID, int requestCode) {
		Intent intent = new Intent(closeAction);
		// FLAG_ONE_SHOT makes the intent usable once. Each rebuild of the notification creates a
		// fresh one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this.service, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);
		remoteViews.setOnClickPendingIntent(resID, pendingIntent);
	}

	private void showNotification() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service);
		notificationBuilder.setOngoing(true);
		notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
		// notificationTime stays 0, so the timestamp never changes between rebuilds.
		notificationBuilder.setWhen(notificationTime);
		RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_bar);
		remoteViews.setImageViewResource(R.id.imageView, R.drawable.logo);
		remoteViews.setTextViewText(R.id.optimize_text, service.getResources().getString(R.string.junk_clean));

		setClickActivity(remoteViews, MainActivity.class, R.id.liner_main, 1);
		setClickActivity(remoteViews, CaPhoBoostActi.class, R.id.liner_memory_speed, 2);
		setClickActivity(remoteViews, UserApActivity.class, R.id.liner_app_manage, 3);
		setClickActivity(remoteViews, CaJunkCActivity.class, R.id.liner_rubbish_clean, 5);
		setClickBroadcast(remoteViews, R.id.notification_close, 10000);
		notificationBuilder.setContent(remoteViews);
		notificationBuilder.setSmallIcon(R.drawable.logo);
		Notification notification = notificationBuilder.build();
		// Plain assignment replaces any flag bits the builder set, leaving only
		// FLAG_ONGOING_EVENT.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(10002, notification);
	}

	public void cancelNotification() {
		((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10002);
	}

	public void destroy() {
		// Pending messages are removed first, so a queued refresh cannot post the notification
		// again after it is cancelled.
		handler.removeCallbacksAndMessages(null);
		instance = null;
		cancelNotification();
		try {
			// Unregistering throws when the receiver was never registered (SDK below 11), so the
			// exception is caught.
			service.unregisterReceiver(receiver);
		} catch (Exception e) {}
	}

	public static NotificationController getInstance(
			CacheSupportService cacheSupportService) {
		// A later call returns the existing controller and ignores its argument, until destroy
		// clears the instance.
		if (instance != null) {
			return instance;
		}
		instance = new NotificationController(cacheSupportService);
		return instance;
	}

	public void showNotificationIfSupported() {
		// Any exception thrown while building or posting is printed and swallowed, so a failed
		// refresh does not reach the handler.
		if (Build.VERSION.SDK_INT > 14)
			try {
				showNotification();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	public void updateNotification(boolean show) {
		// Hiding takes effect at once. Showing goes through the handler after 500 ms and happens
		// only if the notification switch is on at that moment.
		if (!show)
			cancelNotification();
		else if (Build.VERSION.SDK_INT > 10)
			handler.sendEmptyMessageDelayed(1, 500);
	}
}
