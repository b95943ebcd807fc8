package com.lornenix.hdwallsappdesigns;

import android.content.Context;

import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;

/**
 * Called once by MyApplication (main process only) and by each screen's onCreate before its
 * layout is set; it logs which one started.
 */
public class ActivityHelper {

    private static final String TAG = "ActivityHelper";

    /**
     * The Application logs as "unknown" and a screen under its class name, as
     * AppUtils.getContextName gives them.
     */
    public static void initialize(Context context) {
        Logger.logInfo(TAG, "initialize:" + AppUtils.getContextName(context));
    }
}
