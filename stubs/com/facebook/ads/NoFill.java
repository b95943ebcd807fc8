// Part of the Facebook Audience Network stand-in: reports "no fill" to an ad's listener.
package com.facebook.ads;

import android.os.Handler;

final class NoFill {
    private NoFill() {
    }

    /**
     * Posts onError with a no-fill AdError to the listener on the handler's (main) thread. The
     * owning ad removes the pending report from its handler when it is destroyed.
     */
    static void report(Handler handler, final Ad ad, final AdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, new AdError(AdError.NO_FILL_ERROR_CODE, AdError.NO_FILL_MESSAGE));
                }
            }
        });
    }
}
