package com.lornenix.hdwallsappdesigns.imageloader.listener;

import android.view.View;

import com.lornenix.hdwallsappdesigns.imageloader.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Callbacks of one image load: Universal Image Loader's ImageLoadingListener, with the failure
 * reported as the app's {@link FailReason}.
 */
public abstract class ImageLoadListener implements ImageLoadingListener {

    public abstract void onLoadingFailed(String imageUri, View view, FailReason failReason);

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        onLoadingFailed(imageUri, view, new FailReason(failReason));
    }
}
