package com.lornenix.hdwallsappdesigns.util;

import android.os.SystemClock;

/**
 * Double-press guard for back: arm(ms) keeps it armed for that many milliseconds of uptime.
 */
public class BackPressGuard {

    private static long armedUntil = 0;

    public static boolean isArmed() {
        return SystemClock.uptimeMillis() < armedUntil;
    }

    public static void arm(long millis) {
        armedUntil = SystemClock.uptimeMillis() + millis;
    }
}
