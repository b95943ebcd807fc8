// Stand-in for Facebook Audience Network's NativeAdBase: the shared part of NativeAd and NativeBannerAd; no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;

    NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onError (no fill) to the listener set before, on the main thread.
     */
    public void loadAd() {
        NoFill.report(handler, this, listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * No view is ever registered, since nothing is rendered.
     */
    public void unregisterView() {
    }

    /**
     * Drops a failure report that has not been delivered yet.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
