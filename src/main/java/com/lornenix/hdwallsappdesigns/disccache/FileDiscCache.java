package com.lornenix.hdwallsappdesigns.disccache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/** The image loader's disc cache: one file per image uri in the given folder, no size limit. */
public class FileDiscCache extends UnlimitedDiskCache {

    public FileDiscCache(File cacheDir) {
        super(cacheDir);
    }
}
