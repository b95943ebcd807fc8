/*
 * A transparent activity opened with notification extras. It sets up the default notification
 * channel, logs the extras, and forwards the user to the "app_url" link. onCreate first records
 * whether "notify_open" was present, then calls openLink, or finishes at once when no link is
 * given. openLink launches an installed app for Play Store links and opens any other link through
 * a VIEW intent, then finishes the activity.
 */
package com.lornenix.hdwallsappdesigns;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.Logger;

public class MyAlertDialogActivity extends AppCompatActivity {

    /**
     * Set in onCreate when the intent carries "notify_open". openLink reads it to pass the marker
     * on to a launched app.
     */
    boolean fromNotification = false;
    private String logTag = MyAlertDialogActivity.class.getSimpleName();

    /**
     * On O and later this creates the default channel at low importance; on older versions it only
     * logs every extra as a key/value pair.
     */
    private void setupNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_LOW));
            }
        }



        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.logDebug(logTag, "Key: " + key + " Value: " + value);
            }
        }
    }

    public void openLink(String url) {
        try {
            if (url.contains("play.google.com")) {
                Uri uri = Uri.parse(url);
                String pkg = uri.getQueryParameter("id");
                try {
                    if (pkg != null && pkg.length() != 0) {
                        if (AppUtils.hasLaunchableApp(getActivity(), pkg)) {
                            try {
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkg);
                                // Forwards the notification marker so the launched app can tell it
                                // was opened from a notification.
                                if (fromNotification)
                                    launchIntent.putExtra("notify_open", "notify_open");
                                startActivityForResult(launchIntent, 108);
                            } catch (Exception launchError) {
                                launchError.printStackTrace();
                                // When launching the installed app fails, this opens the web store
                                // page for the same package instead.
                                startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)), 108);
                            }
                        } else {
                            AppLinkUtils.openStore(getActivity(),
                                    pkg);
                        }
                    } else {
                        startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 108);
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            } else {
                try {
                    startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 108);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        } catch (Exception e1) {
            Logger.logError(e1);
            // Returning here skips finish(), so the activity stays open after this failure.
            return;
        }
        try {
            finish();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("notify_open")) {
                // Only the presence of the key matters; its value is just logged.
                String v = getIntent().getExtras().getString("notify_open");
                Logger.logInfo(logTag, "notify_open::" + v);
                fromNotification = true;
            }
        }

        setupNotificationChannel();

        if (getIntent() != null && getIntent().hasExtra("title")) {
            String title = getIntent().getStringExtra("title");
            Logger.logInfo(logTag, "title: " + title);
        }

        if (getIntent() != null && getIntent().hasExtra("message")) {
            String message = getIntent().getStringExtra("message");
            Logger.logInfo(logTag, "message: " + message);
        }

        // Starts empty, so a missing extra leads to finish() below.
        String app_url = "";

        if (getIntent() != null && getIntent().hasExtra("app_url")) {
            app_url = getIntent().getStringExtra("app_url");
            Logger.logInfo(logTag, "app_url: " + app_url);
        }

        if (getIntent() != null && getIntent().hasExtra("icon_url")) {
            String icon_url = getIntent().getStringExtra("icon_url");
            Logger.logInfo(logTag, "icon_url: " + icon_url);
        }

        // The null check covers getStringExtra returning null when the extra is absent or not a
        // string.
        if (app_url != null && app_url.length() != 0) {
            openLink(app_url);
        } else {
            finish();
        }

    }

    public AppCompatActivity getActivity() {
        return this;
    }

}
