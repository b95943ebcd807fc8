package com.lornenix.hdwallsappdesigns;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toasts shown over a screen.
 */
public class ToastUtil {

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
