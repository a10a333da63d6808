/*
 * Sticky started service that stays registered on the default EventBus for its lifetime and passes
 * every EnabledFlag, including subclasses such as NotificationToggleEvent, to the
 * NotificationController on the main thread. The controller is created before registration, so it
 * always exists when onEvent runs.
 */
package com.ixvovia.lonly.staer.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.EnabledFlag;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the toolbar notification: it creates the {@link NotificationController} and shows or
 * removes the notification as the notification switch ({@link EnabledFlag}) says.
 */
public class CacheSupportService extends Service {

    private NotificationController controller;

    @Override
    public void onCreate() {
        super.onCreate();
        controller = NotificationController.getInstance(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EnabledFlag flag) {
        controller.updateNotification(flag.getEnabled());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregistered before the controller is destroyed, so no update can reach a destroyed
        // controller.
        controller.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
