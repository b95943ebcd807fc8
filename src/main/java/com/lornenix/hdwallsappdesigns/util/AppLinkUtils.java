package com.lornenix.hdwallsappdesigns.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.hdwalls.sunset.photo.frame.R;

/**
 * Store pages, app launches, the app's share link and its feedback and privacy addresses.
 */
public class AppLinkUtils {

    private static final String STORE_MARKET_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";
    private static final String FEEDBACK_EMAIL = "feedback@example.com";
    private static final String FEEDBACK_PREFIX = "Android";
    private static final String PRIVACY_POLICY_URL = "https://www.example.com/privacy-policy.html";

    public static String getFeedbackEmail(Activity activity) {
        return FEEDBACK_EMAIL;
    }

    /**
     * The word put before the app name in the feedback subject.
     */
    public static String getFeedbackPrefix(Activity activity) {
        return FEEDBACK_PREFIX;
    }

    public static String getPrivacyPolicyUrl(Activity activity) {
        return PRIVACY_POLICY_URL;
    }

    /**
     * The store page link of this app, used as the share text and the copied caption.
     */
    public static String getAppLink(Activity activity) {
        return STORE_WEB_URL + activity.getPackageName();
    }

    /**
     * Opens the store app on the package's page, or the web page when no store app is there.
     */
    public static void openStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_MARKET_URL + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
    }

    /**
     * Launches an installed app; callers check hasLaunchableApp first.
     */
    public static void openApp(Activity activity, String packageName) {
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        }
    }

    /**
     * Lets the user pick an app to send this app's link with.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getAppLink(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }
}
