package com.galdelio.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through at a time: a click that comes within
 * MIN_CLICK_DELAY_TIME of the last accepted one is dropped.
 */
public abstract class MyOnClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    // 0 until the first accepted click
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            OnceOnClick(v);
        }
    }

    public abstract void OnceOnClick(View v);
}
