package com.lornenix.hdwallsappdesigns.memorycache;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/** The image loader's memory cache: least recently used bitmaps go first, up to 1/8 of the heap. */
public class MemoryCacheStore extends LruMemoryCache {

    public MemoryCacheStore() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
