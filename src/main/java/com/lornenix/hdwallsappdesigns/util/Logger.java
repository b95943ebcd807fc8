package com.lornenix.hdwallsappdesigns.util;

import android.util.Log;

/**
 * The app's log calls, written through android.util.Log: messages at the info or debug level,
 * exceptions at the error level with the stack trace.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
