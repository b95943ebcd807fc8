package com.lornenix.hdwallsappdesigns.sdk;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the ad SDK (Facebook Audience Network) when the application is created.
 */
public class SdkInitializer {

    public static void initialize(Context context) {
        AudienceNetworkAds.initialize(context);
    }
}
