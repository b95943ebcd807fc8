package com.lornenix.hdwallsappdesigns.imageloader;

import android.widget.ImageView;

/**
 * The app's shared image loader: Universal Image Loader's ImageLoader, set up from the app's
 * configuration, with a display retry and one call that empties both caches.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /** Applies the configuration; a later call (after the storage grant) replaces the earlier one. */
    public synchronized void init(ImageLoaderConfiguration config) {
        if (isInited()) {
            destroy();
        }
        init(config.configuration);
    }

    /** Loads the uri into the view again; used as the retry after a failed display. */
    public void loadImage(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    /** Empties the memory cache and the disk cache. */
    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }
}
