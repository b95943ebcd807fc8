// Stand-in for StartApp's NativeAdPreferences: the request options of a native ad load.
package com.startapp.android.publish.ads.nativead;

/**
 * The options are accepted but unused, since no native ad ever loads.
 */
public class NativeAdPreferences {
    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
