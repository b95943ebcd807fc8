package com.lornenix.hdwallsappdesigns.util;

/**
 * Released by AdActivity.processDirectAd once the ad step is over, whether an ad was shown or
 * not. It is a Runnable whose run is onAdFinished, so a lambda binds here (the more specific
 * type) while a plain Runnable goes through AdActivity's Runnable overload.
 */
public interface AdCallback extends Runnable {

    void onAdFinished();

    @Override
    default void run() {
        onAdFinished();
    }
}
