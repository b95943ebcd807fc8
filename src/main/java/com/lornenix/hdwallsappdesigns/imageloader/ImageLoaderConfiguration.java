package com.lornenix.hdwallsappdesigns.imageloader;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;

/** Settings for {@link ImageLoader#init}: a Universal Image Loader configuration. */
public class ImageLoaderConfiguration {

    final com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration;

    private ImageLoaderConfiguration(com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class ConfigurationBuilder {

        private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;

        public ConfigurationBuilder(Context context) {
            builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        }

        public ConfigurationBuilder threadPoolSize(int size) {
            builder.threadPoolSize(size);
            return this;
        }

        public ConfigurationBuilder enableDebugLogs() {
            builder.writeDebugLogs();
            return this;
        }

        public ConfigurationBuilder memoryCache(MemoryCache memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public ConfigurationBuilder discCache(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        public ConfigurationBuilder defaultOptions(ImageLoaderOptions options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(builder.build());
        }
    }
}
