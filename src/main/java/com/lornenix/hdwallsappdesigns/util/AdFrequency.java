/*
 * Reads one stored JSON app-data response and derives two things from it. It copies its fields
 * into separate preferences, and it answers ad-frequency questions from those preferences plus a
 * few counters that only this class writes: ad_count, last_ad_date and last_ad_time. readResponse
 * parses the JSON again on every call, so each loader and getter sees whatever is stored right
 * now. The loaders must run before the checks that read max_ad_count and the intervals. While
 * those keys are unset, they read as 0.
 */
package com.lornenix.hdwallsappdesigns.util;

import android.content.Context;

import com.android.objects.ResponseApp;
import com.android.objects.SponsoredAppData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Copies the stored app-data response (pref "last_responce_data") into the prefs the screens
 * read, and applies the ad frequency rules over them: at most max_ad_count ads a day, at least
 * ad_impression_interval ms between shown ads and ad_preload_interval ms before a preload.
 */
public class AdFrequency {

    public static final String TAG = "AdFrequency";

    /**
     * An empty or unset pref gives null, and every caller turns null into "write nothing" or a
     * default answer.
     */
    private static ResponseApp readResponse(Context context) {
        String json = AppUtils.getStringPref(context, "last_responce_data", "");
        if (json.length() == 0) {
            return null;
        }
        return new Gson().fromJson(json, ResponseApp.class);
    }

    /** Cache rules: days between cache clears, and how long a stored response stays fresh. */
    public static void loadConfig(Context context) {
        // With no stored response, nothing is written, so the previously copied values stay in
        // place.
        ResponseApp response = readResponse(context);
        if (response != null) {
            AppUtils.putIntPref(context, "clear_data_count", response.clear_data_count);
            AppUtils.putLongPref(context, "last_update_data_interval", response.last_update_data_interval);
        }
    }

    /** Ad network switches, dialog flags and ad unit ids. */
    public static void loadAdConfig(Context context) {
        ResponseApp response = readResponse(context);
        if (response != null) {
            AppUtils.putBooleanPref(context, "facebook_ad", response.facebook_ad);
            AppUtils.putBooleanPref(context, "startapp_ad", response.startapp_ad);
            AppUtils.putBooleanPref(context, "direct_add", response.direct_add);
            AppUtils.putBooleanPref(context, "direct_add_progress", response.direct_add_progress);
            AppUtils.putBooleanPref(context, "show_progress", response.show_progress);
            AppUtils.putBooleanPref(context, "set_cancelable", response.set_cancelable);
            AppUtils.putStringPref(context, "banner_ad_unit_id", nonNull(response.banner_ad_unit_id));
            AppUtils.putStringPref(context, "interstitial_ad_unit_id", nonNull(response.interstitial_ad_unit_id));
            AppUtils.putStringPref(context, "native_ad_unit_id", nonNull(response.native_ad_unit_id));
            AppUtils.putStringPref(context, "native_banner_ad_unit_id", nonNull(response.native_banner_ad_unit_id));
        }
    }

    /** Which activities show which kind of ad. */
    public static void loadAppConfig(Context context) {
        ResponseApp response = readResponse(context);
        if (response != null) {
            AppUtils.putStringPref(context, "ad_display_banner_activity_data", nonNull(response.ad_display_banner_activity_data));
            AppUtils.putStringPref(context, "ad_display_native_activity_data", nonNull(response.ad_display_native_activity_data));
            AppUtils.putStringPref(context, "ad_display_native_banner_activity_data", nonNull(response.ad_display_native_banner_activity_data));
            AppUtils.putStringPref(context, "ad_display_interstitial_activity_data", nonNull(response.ad_display_interstitial_activity_data));
        }
    }

    /** Frequency limits. */
    public static void loadExtraConfig(Context context) {
        ResponseApp response = readResponse(context);
        if (response != null) {
            AppUtils.putIntPref(context, "max_ad_count", response.max_ad_count);
            AppUtils.putLongPref(context, "ad_impression_interval", response.ad_impression_interval);
            AppUtils.putLongPref(context, "ad_preload_interval", response.ad_preload_interval);
        }
    }

    /**
     * Hands back the list parsed by Gson for this call. When there is no response or no
     * sponsored_apps field, it hands back a new empty list instead, so callers never get null.
     */
    public static ArrayList<SponsoredAppData> getSponsoredApps(Context context) {
        ResponseApp response = readResponse(context);
        if (response == null || response.sponsored_apps == null) {
            return new ArrayList<>();
        }
        return response.sponsored_apps;
    }

    /** True when the server offers a newer version than the one installed. */
    public static boolean shouldShowPrompt(Context context) {
        ResponseApp response = readResponse(context);
        return response != null && response.version_code > AppUtils.getVersionCode(context);
    }

    /** True when the activity behind context is listed under key (an ad_display_* pref). */
    public static boolean isAdDisplayEnabled(Context context, String key) {
        // Matches whole comma-separated entries exactly and trims nothing. With
        // "SplashActivity,GalleryImageListActivity", GalleryImageListActivity matches, but
        // "GalleryImageListActivityOld" does not, and neither would " GalleryImageListActivity"
        // after a space.
        String activities = AppUtils.getStringPref(context, key, "");
        return Arrays.asList(activities.split(",")).contains(AppUtils.getContextName(context));
    }

    /**
     * The day key compared against last_ad_date. Two times fall on the same day exactly when they
     * format to the same yyyy-MM-dd string.
     */
    private static String today() {
        return AppUtils.formatDate(new Date().getTime(), "yyyy-MM-dd");
    }

    /** A new day starts the daily count again. */
    public static void resetDirectAdState(Context context) {
        // Only resets the count and leaves last_ad_date alone. The date is moved forward by
        // saveLastAdDate.
        if (!today().equals(AppUtils.getStringPref(context, "last_ad_date", ""))) {
            AppUtils.putIntPref(context, "ad_count", 0);
        }
    }

    public static boolean canShowDirectAd(Context context) {
        // A count stored under a different date is treated as 0, even before resetDirectAdState
        // clears it. With max_ad_count 2, counts 0 and 1 give true and 2 gives false. While
        // max_ad_count is unset, 0 < 0 gives false.
        int count = today().equals(AppUtils.getStringPref(context, "last_ad_date", "")) ? AppUtils.getIntPref(context, "ad_count", 0) : 0;
        return count < AppUtils.getIntPref(context, "max_ad_count", 0);
    }

    public static boolean isImpressionIntervalOk(Context context) {
        // An unset last_ad_time reads as 0, so the elapsed time is the whole epoch time and the
        // first ad always passes. With an interval of 60000, an ad saved 61000 ms ago passes and
        // one just saved does not.
        long elapsed = System.currentTimeMillis() - AppUtils.getLongPref(context, "last_ad_time", 0);
        return elapsed >= AppUtils.getLongPref(context, "ad_impression_interval", 0);
    }

    /** A preload is allowed once ad_preload_interval has passed since the last shown ad. */
    public static boolean canShowInterstitialAd(Context context) {
        // Measures from the time stored under previous_load_add_timemills, which this class never
        // writes. With a 30000 interval, 20000 ms elapsed gives false and 31000 ms gives true.
        long elapsed = System.currentTimeMillis() - AppUtils.getLongPref(context, "previous_load_add_timemills", 0);
        return elapsed >= AppUtils.getLongPref(context, "ad_preload_interval", 0);
    }

    public static void incrementAdCount(Context context) {
        // Reset first so that yesterday's count is not carried over: yesterday's 2 becomes 0 and
        // then 1. Callers then call saveLastAdDate so the new count is tied to today.
        resetDirectAdState(context);
        AppUtils.putIntPref(context, "ad_count", AppUtils.getIntPref(context, "ad_count", 0) + 1);
    }

    public static void saveLastAdTime(Context context) {
        AppUtils.putLongPref(context, "last_ad_time", System.currentTimeMillis());
    }

    public static void saveLastAdDate(Context context) {
        AppUtils.putStringPref(context, "last_ad_date", today());
    }

    /**
     * Keeps missing JSON string fields out of the prefs as null, so readers that call split or
     * equals on them get a string.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
