// Stand-in for StartApp's StartAppAd: no interstitial ever loads or shows.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {
    }

    /**
     * Reports onFailedToReceiveAd to the listener on the main thread.
     */
    public void loadAd(AdMode adMode, final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    /**
     * Nothing is loaded, so nothing is shown: reports adNotDisplayed to the listener on the main
     * thread and returns false.
     */
    public boolean showAd(final AdDisplayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adNotDisplayed(StartAppAd.this);
                }
            }
        });
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public boolean showAd() {
        return false;
    }

    /**
     * Nothing is on screen to close. Reports already posted are still delivered, so a caller
     * waiting on them is released.
     */
    public void close() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }
}
