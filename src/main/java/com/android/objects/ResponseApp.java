package com.android.objects;

import java.util.ArrayList;

/**
 * The app-data response. AdFrequency copies its settings into the prefs of the same names; the
 * initial values are the ones the code assumes when a pref was never written.
 */
public class ResponseApp {
    public int statuscode;
    public int version_code;

    public int clear_data_count = 2;
    public long last_update_data_interval = 60 * 60 * 1000;

    public boolean facebook_ad;
    public boolean startapp_ad;
    public boolean direct_add;
    public boolean direct_add_progress;
    public boolean show_progress;
    public boolean set_cancelable = true;
    public String banner_ad_unit_id;
    public String interstitial_ad_unit_id;
    public String native_ad_unit_id;
    public String native_banner_ad_unit_id;

    /** Comma-separated names of the activities that show each kind of ad. */
    public String ad_display_banner_activity_data;
    public String ad_display_native_activity_data;
    public String ad_display_native_banner_activity_data;
    public String ad_display_interstitial_activity_data;

    /** Ads a day, and the least milliseconds from one ad to the next show or preload. */
    public int max_ad_count;
    public long ad_impression_interval;
    public long ad_preload_interval;

    public ArrayList<SponsoredAppData> sponsored_apps;
}
