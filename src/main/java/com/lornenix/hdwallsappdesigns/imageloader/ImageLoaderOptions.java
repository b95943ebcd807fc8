package com.lornenix.hdwallsappdesigns.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Default display options for the image loader: Universal Image Loader's DisplayImageOptions. */
public class ImageLoaderOptions {

    final DisplayImageOptions options;

    private ImageLoaderOptions(DisplayImageOptions options) {
        this.options = options;
    }

    public static class OptionsBuilder {

        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public OptionsBuilder cacheInMemory(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public OptionsBuilder cacheOnDisk(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public OptionsBuilder considerExifParams(boolean considerExifParams) {
            builder.considerExifParams(considerExifParams);
            return this;
        }

        public OptionsBuilder bitmapConfig(Bitmap.Config bitmapConfig) {
            builder.bitmapConfig(bitmapConfig);
            return this;
        }

        public OptionsBuilder imageScaleType(ImageScaleType imageScaleType) {
            builder.imageScaleType(imageScaleType);
            return this;
        }

        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(builder.build());
        }
    }
}
