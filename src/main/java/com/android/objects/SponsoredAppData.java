package com.android.objects;

/**
 * An app shown in the home screen's sponsored row; app_icon is the icon's URL.
 */
public class SponsoredAppData {
    public String package_name;
    public String app_name;
    public String app_icon;
}
