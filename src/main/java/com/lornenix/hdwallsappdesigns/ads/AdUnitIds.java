/*
 * Reads the four ad unit ids from shared preferences on every call, falling back to an empty
 * string. It also returns fixed header names, plus the app header's value, for server requests.
 */
package com.lornenix.hdwallsappdesigns.ads;

import android.content.Context;

import com.lornenix.hdwallsappdesigns.util.AppUtils;

/**
 * Ad unit ids, as stored by AdFrequency.loadAdConfig from the app-data response (empty until
 * then), and the names of the headers every server request carries.
 */
public class AdUnitIds {

    public String getBannerAdUnitId(Context context) {
        // Nothing is cached here, so a newly stored config is seen on the next call.
        return AppUtils.getStringPref(context, "banner_ad_unit_id", "");
    }

    public String getInterstitialAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "interstitial_ad_unit_id", "");
    }

    public String getNativeAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "native_ad_unit_id", "");
    }

    public String getNativeBannerAdUnitId(Context context) {
        return AppUtils.getStringPref(context, "native_banner_ad_unit_id", "");
    }

    public String getTokenHeader() {
        return "X-Token";
    }

    public String getAppHeader() {
        return "X-App";
    }

    /**
     * Paired with getAppHeader; it is the only header value this class fixes.
     */
    public String getAppHeaderValue() {
        return "hdwallsappdesigns";
    }

    public String getPackageHeader() {
        return "X-Package";
    }

    public String getDeviceIdHeader() {
        return "X-Device-Id";
    }

    public String getVersionHeader() {
        return "X-Api-Version";
    }
}
