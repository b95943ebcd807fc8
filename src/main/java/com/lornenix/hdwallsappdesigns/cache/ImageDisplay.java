package com.lornenix.hdwallsappdesigns.cache;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/** Memory-cache eviction for the image loader. */
public final class ImageDisplay {

    private ImageDisplay() {
    }

    /** Removes every bitmap cached in memory for the uri (at any size), so the next load reads it afresh. */
    public static void removeFromCache(String imageUri, MemoryCache memoryCache) {
        MemoryCacheUtils.removeFromCache(imageUri, memoryCache);
    }
}
