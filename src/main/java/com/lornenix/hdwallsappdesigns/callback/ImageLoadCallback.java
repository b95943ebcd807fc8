package com.lornenix.hdwallsappdesigns.callback;

/**
 * Reports the outcome of loading an image into a view.
 */
public interface ImageLoadCallback {

    void onSuccess();

    void onFailure(Throwable error);
}
