/*
 * Reuses CaLockStartActi's setup with its own layout, which must also hold the lock screen's
 * views. It hooks the clean button to the same click listener. onClick handles the clean button
 * itself and passes every other id, such as the close button, up to the parent.
 */
package com.ixvovia.lonly.staer.lock.unlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.junk.CaJunkCActivity;
import com.ixvovia.lonly.staer.lock.CaLockStartActi;

/**
 * The clean reminder's screen (CacheAlarmReceiver opens it, with no extras): the battery and
 * temperature part of the lock screen and a clean button that opens the junk cleaner.
 */
public class CacheUnLockCleActi extends CaLockStartActi {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unlock_clean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.unlock_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unlock_clean) {
            // This screen finishes after starting the junk screen, so back from the junk screen
            // does not return here.
            startActivity(new Intent(this, CaJunkCActivity.class));
            finish();
        } else {
            super.onClick(v);
        }
    }
}
