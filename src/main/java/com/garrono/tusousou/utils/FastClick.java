package com.garrono.tusousou.utils;

import android.os.SystemClock;

/**
 * Guards a button against a double tap: isFastClick() is true when it was last called less than
 * MIN_INTERVAL ms ago.
 */
public class FastClick {

    private static final long MIN_INTERVAL = 1000;

    private static long lastClickTime = -1;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
