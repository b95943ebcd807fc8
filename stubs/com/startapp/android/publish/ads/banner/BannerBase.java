// Stand-in for the shared part of StartApp's Banner, Mrec and Cover views: no ad ever fills.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class BannerBase extends FrameLayout {
    /**
     * The view stays empty; onFailedToReceiveAd reaches the listener on the main thread.
     */
    BannerBase(Context context, final BannerListener listener) {
        super(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(BannerBase.this);
                }
            }
        });
    }
}
