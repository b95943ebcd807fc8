// Stand-in for StartApp's StartAppNativeAd: no native ad ever loads.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

/**
 * Every load reports failure and getNativeAds gives a new empty list, whereas StartApp's returns
 * the ads a successful load fetched.
 */
public class StartAppNativeAd extends Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public StartAppNativeAd(Context context) {
    }

    /**
     * Reports onFailedToReceiveAd to the listener on the main thread.
     */
    public void loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppNativeAd.this);
                }
            }
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<NativeAdDetails>();
    }
}
