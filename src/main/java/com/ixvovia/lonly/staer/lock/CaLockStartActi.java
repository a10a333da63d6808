/*
 * Shows battery level and temperature from bus events. onCreate sets the layout that getLayoutId
 * names, binds the views and the close button, and then registers with the EventBus.
 * onBatteryLevel fills the views on the main thread, and onDestroy unregisters. Subclasses swap
 * the layout and route their own clicks through onClick, so any layout they return must still hold
 * the bar, both texts and lock_close.
 */
package com.ixvovia.lonly.staer.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.BatteryLevelEvent;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.common.BaseActivity;
import com.ixvovia.lonly.staer.lock.view.HorizontalProgressBar;
import com.ixvovia.lonly.staer.lock.view.KeyguardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lock screen the main screen's lock entry opens: the battery level (bar and percent) and the
 * temperature reading, as {@code BatteryTracker} posts them in a {@link BatteryLevelEvent} on each
 * battery change. The unlock screens show the same part.
 */
public class CaLockStartActi extends BaseActivity implements View.OnClickListener {

    private HorizontalProgressBar levelBar;
    private TextView levelText;
    private TextView temperatureText;

    protected int getLayoutId() {
        return R.layout.activity_lock_start;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        levelBar = (HorizontalProgressBar) findViewById(R.id.lock_level_bar);
        levelText = (TextView) findViewById(R.id.lock_level);
        temperatureText = (TextView) findViewById(R.id.lock_temperature);
        findViewById(R.id.lock_close).setOnClickListener(this);
        // stores whether the phone's own lock is set (AppPrefs.applyKeyguard)
        KeyguardUtils.updateLockState(this);
        // Registered only after the views are bound, since onBatteryLevel writes to them; the
        // unregister in onDestroy must stay, or the bus keeps holding the finished screen.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryLevel(BatteryLevelEvent event) {
        levelBar.setProgress(event.getLevel());
        levelText.setText(getString(R.string.lock_level, event.getLevel()));
        temperatureText.setText(getString(R.string.lock_temperature, event.getTemperature()));
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled here; subclasses check their own ids first and pass the
        // rest up.
        if (v.getId() == R.id.lock_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
