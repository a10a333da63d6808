/*
 * Reuses CaLockStartActi's setup with its own layout. After the parent's onCreate has set that
 * layout, it writes the count from the starting intent into the result text through a format
 * string.
 */
package com.ixvovia.lonly.staer.lock.unlock;

import android.os.Bundle;
import android.widget.TextView;

import app.core.StringDecoder;

import com.ixvovia.lonly.staer.R;
import com.ixvovia.lonly.staer.lock.CaLockStartActi;

/**
 * The unlock finish screen GuideActivity opens: the count it hands on (under GuideActivity's own
 * key, 9 where it has none) with the battery and temperature part of the lock screen.
 */
public class CacheUnLockFinActi extends CaLockStartActi {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unlock_finish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIntExtra also falls back to 9 when the extra is present under a type other than int.
        int result = getIntent().getIntExtra(StringDecoder.decode(""), 9);
        ((TextView) findViewById(R.id.unlock_result)).setText(getString(R.string.unlock_finish_result, result));
    }
}
