/*
 * Checks the home screen: startup fetch of app data, the cached-response fallback, cache clearing
 * by app version and age in days, sponsored-app taps, the rate/share/feedback/privacy actions, the
 * double-back exit, and the date helpers behind cache clearing. Tests read and seed shared
 * preferences through AppUtils, so the seed helpers set up exactly the state a start reads. They
 * go offline through the connectivity shadow and redirect the server with the "app.server.url"
 * system property. The cache tests depend on launch order: each launch reads and rewrites the
 * prefs the previous one left.
 */
package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.ImageData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.cache.CacheCleaner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lornenix.hdwallsappdesigns.util.AppUtils;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

public class HomeTest extends AppTestBase {

    /**
     * Must match the connection alert's text exactly, since dialogMessage compares strings.
     */
    private static final String MSG_OFFLINE = "Internet connection is not available. Please check your connection and try again.";
    /**
     * A stored response with one sponsored app, clear_data_count 2 and a refresh interval of
     * 3600000 ms, that is, one hour.
     */
    private static final String CACHED = "{\"statuscode\":1,\"version_code\":1,\"clear_data_count\":2,\"last_update_data_interval\":3600000,"
            + "\"sponsored_apps\":[{\"package_name\":\"com.example.cached\",\"app_name\":\"Cached\",\"app_icon\":\"\"}]}";

    @Test
    public void startFetchesAppDataAndShowsSponsoredApps() {
        // MyApplication: image loader ready, user agent ends with "(versionCode;versionName)".
        assertTrue(ImageLoader.getInstance().isInited());
        // The application class builds the user agent at start, ending in
        // "(versionCode;versionName)", here "(1;1.0)".
        assertTrue(AppUtils.getStringPref(app(), "USER_AGENT", "").endsWith("(1;1.0)"));

        SplashActivity activity = launch(SplashActivity.class, null);
        int[] icons = {R.id.img_camera, R.id.img_gallery, R.id.img_my_work, R.id.img_my_ideas, R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback};
        for (int id : icons) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.txt_privacy_policy)).getText().toString());

        RecyclerView apps = activity.findViewById(R.id.list_more_apps);
        // The server's response lists three sponsored apps, and all three rows must be laid out.
        waitUntil(() -> apps.getAdapter().getItemCount() == 3 && apps.getChildCount() == 3);
        assertEquals("Sunset Collage", ((TextView) apps.getChildAt(0).findViewById(R.id.txt_app_name)).getText().toString());
        // The token sits under the key the HTTP client sends; the stored response fills the prefs.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), AppUtils.getStringPref(app(), "token", ""));
        // A successful fetch saves the raw response and spreads its ad settings into separate
        // prefs, with the fetch time as a non-empty stamp.
        assertTrue(AppUtils.getStringPref(app(), "last_responce_data", "").contains("com.example.photo.editor"));
        assertTrue(AppUtils.getBooleanPref(app(), "startapp_ad", false));
        assertTrue(AppUtils.getBooleanPref(app(), "facebook_ad", false));
        assertEquals(20, AppUtils.getIntPref(app(), "max_ad_count", 0));
        assertEquals("stub_banner", AppUtils.getStringPref(app(), "banner_ad_unit_id", ""));
        assertTrue(AppUtils.getStringPref(app(), "ad_display_interstitial_activity_data", "").contains("SplashActivity"));
        assertTrue(AppUtils.getStringPref(app(), "last_responce_update_date", "").length() > 0);
    }

    @Test
    public void offlineWithoutCacheShowsConnectionAlert() {
        goOffline();
        SplashActivity activity = launch(SplashActivity.class, null);
        // With no network and no stored response, only the alert appears and the list stays empty.
        waitUntil(() -> MSG_OFFLINE.equals(dialogMessage()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_more_apps)).getAdapter().getItemCount());
    }

    @Test
    public void freshCacheIsReusedAndFailedFetchFallsBackToCache() {
        // Fresh (stamped a minute ago): the list comes from the cache and no fetch is scheduled.
        seedCache(System.currentTimeMillis() - 60000);
        // A one-minute-old stamp is within the one-hour interval, so the list is filled straight
        // from the cache during launch.
        SplashActivity fresh = launch(SplashActivity.class, null);
        RecyclerView freshApps = fresh.findViewById(R.id.list_more_apps);
        assertEquals(1, freshApps.getAdapter().getItemCount());
        // Reuse schedules no retry on the screen's handler.
        assertFalse(fresh.handler.hasCallbacks(fresh.retryRunnable));
        long end = SystemClock.uptimeMillis() + 1500;
        waitUntil(() -> SystemClock.uptimeMillis() > end);
        // After 1.5 s the stored response is unchanged, so no fetch replaced it.
        assertEquals(CACHED, AppUtils.getStringPref(app(), "last_responce_data", ""));
        assertEquals(1, freshApps.getAdapter().getItemCount());

        // Stale (two hours old) and the server fails: the list falls back to the cache.
        seedCache(System.currentTimeMillis() - 2 * 3600000L);
        // Points the app at a path where requests fail. The finally block restores the normal
        // address so later tests are unaffected.
        System.setProperty("app.server.url", server.getUrl() + "/down");
        try {
            SplashActivity stale = launch(SplashActivity.class, null);
            RecyclerView apps = stale.findViewById(R.id.list_more_apps);
            // A two-hour-old cache is past the interval, so the list starts empty and fills from
            // the cache only after the fetch fails.
            assertEquals(0, apps.getAdapter().getItemCount());
            waitUntil(() -> apps.getAdapter().getItemCount() == 1);
            assertEquals(CACHED, AppUtils.getStringPref(app(), "last_responce_data", ""));
        } finally {
            System.setProperty("app.server.url", server.getUrl());
        }
    }

    @Test
    public void cachesClearedOnNewVersionAndAfterClearDataCountDays() throws Exception {
        // Dates are kept as dd-MM-yyyy strings, the format compared below.
        String today = AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        // First start of this version code clears everything and stamps today.
        seedCaches();
        // The first start of version code 1 clears all four caches, stamps today, and sets the
        // first-start flag to false.
        launch(SplashActivity.class, null);
        assertCachesCleared(true);
        assertEquals(today, AppUtils.getStringPref(app(), "last_user_update", ""));
        assertFalse(AppUtils.getBooleanPref(app(), RequestCodes.UPDATE_CHECK + 1, true));

        // Later starts: exactly clear_data_count days keeps the caches, one day more clears them.
        AppUtils.putIntPref(app(), "clear_data_count", 4);
        // With clear_data_count 4, a stamp four days old is not past the limit, so the caches and
        // the stamp stay.
        seedCaches();
        AppUtils.putStringPref(app(), "last_user_update", daysAgo(4));
        launch(SplashActivity.class, null);
        assertCachesCleared(false);
        assertEquals(daysAgo(4), AppUtils.getStringPref(app(), "last_user_update", ""));

        // Five days is one past the limit, so the caches are cleared and the stamp moves to today.
        AppUtils.putStringPref(app(), "last_user_update", daysAgo(5));
        launch(SplashActivity.class, null);
        assertCachesCleared(true);
        assertEquals(today, AppUtils.getStringPref(app(), "last_user_update", ""));
    }

    @Test
    public void sponsoredAppTapOpensInstalledAppElseStorePage() {
        ComponentName installed = new ComponentName("com.example.sunset.collage", "com.example.sunset.collage.Main");
        // Registering a launcher activity for this package makes the package manager report the
        // first sponsored app as installed.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(installed, launcher);

        SplashActivity activity = launch(SplashActivity.class, null);
        RecyclerView apps = activity.findViewById(R.id.list_more_apps);
        waitUntil(() -> apps.getChildCount() == 3);
        apps.getChildAt(0).performClick();
        // An installed app is opened through its own launch component.
        assertEquals(installed, nextStarted(activity).getComponent());
        apps.getChildAt(1).performClick();
        // An app that is not installed opens its store page through a market URI.
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.hd.wallpapers", store.getDataString());
    }

    @Test
    public void rateShareFeedbackPrivacyAndOfflineAlert() {
        SplashActivity activity = launch(SplashActivity.class, null);
        activity.findViewById(R.id.img_rateus).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's action runs from the main looper, so it is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(), nextStarted(activity).getDataString());

        activity.findViewById(R.id.img_shareapp).performClick();
        // Sharing starts a chooser, and the ACTION_SEND with the store link is nested in its
        // EXTRA_INTENT.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.img_feedback).performClick();
        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        activity.findViewById(R.id.txt_privacy_policy).performClick();
        Intent privacy = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("https://"));

        goOffline();
        for (int id : new int[]{R.id.img_rateus, R.id.img_shareapp, R.id.img_feedback}) {
            // Resetting makes dialogMessage see only the dialog this tap opens.
            ShadowDialog.reset();
            activity.findViewById(id).performClick();
            assertEquals(MSG_OFFLINE, dialogMessage());
            // Offline, each of these buttons shows the alert and starts no activity.
            assertNull(nextStarted(activity));
        }
    }

    @Test
    public void backPressedTwiceWithinThreeSecondsExits() {
        SplashActivity activity = launch(SplashActivity.class, null);
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 3100 ms is past the three-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // 2500 ms is inside the window, so this third press exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dateRulesBehindCacheClearing() {
        assertEquals("2024-03-09", AppUtils.reformatDate("09-03-2024", "dd-MM-yyyy", "yyyy-MM-dd"));
        // An unparsable date gives an empty string rather than an exception.
        assertEquals("", AppUtils.reformatDate("not a date", "dd-MM-yyyy", "yyyy-MM-dd"));
        // Whole days from the first date to the second: 30 December to 2 January is 3 days, and
        // reversed order gives a negative count. An empty date gives 0.
        assertEquals(3, AppUtils.daysBetween("2024-12-30", "2025-01-02"));
        assertEquals(-2, AppUtils.daysBetween("2024-03-03", "2024-03-01"));
        assertEquals(0, AppUtils.daysBetween("", "2024-03-01"));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched to one with daylight saving and restored in finally, so
        // other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Across a daylight-saving change (31 March 2024 has 23 hours) whole days still count.
            assertEquals(3, AppUtils.daysBetween("2024-03-30", "2024-04-02"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The result is the second value minus the first; an empty or non-numeric value gives 0.
        assertEquals(300, AppUtils.parseLongDifference("1200", "1500"));
        assertEquals(-300, AppUtils.parseLongDifference("1500", "1200"));
        assertEquals(0, AppUtils.parseLongDifference("", "1500"));
        assertEquals(0, AppUtils.parseLongDifference("x", "1500"));
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The assertion checks that AppUtils reads the shadowed network state as offline.
        shadowOf(cm).setDefaultNetworkActive(false);
        assertFalse(AppUtils.isNetworkAvailable(app()));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is closed, so waitUntil keeps
        // polling until the alert is showing.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A stored response, token and fetch stamp, on a start that is not the version's first. */
    private static void seedCache(long stamp) {
        // The version's first-start flag and a last_user_update stamped today together keep launch
        // from clearing the seeded cache.
        AppUtils.putBooleanPref(app(), RequestCodes.UPDATE_CHECK + 1, false);
        AppUtils.putStringPref(app(), "last_user_update", AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        AppUtils.putStringPref(app(), "last_responce_data", CACHED);
        AppUtils.putStringPref(app(), "token", "cached-token");
        // The fetch stamp is stored as a millisecond string.
        AppUtils.putStringPref(app(), "last_responce_update_date", "" + stamp);
    }

    private static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar rolls over month and year boundaries, so for example five days before 3 March
        // is 26 or 27 February.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return AppUtils.formatDate(calendar.getTimeInMillis(), "dd-MM-yyyy");
    }

    /**
     * Puts one entry in each cache a clear empties: the cleaner's image list, the TOTAL_COUNT pref
     * set to 12, and the image loader's memory and disk caches.
     */
    private static void seedCaches() throws Exception {
        ImageData image = new ImageData();
        image.id = "7";
        new CacheCleaner(app()).addImage(app(), image);
        AppUtils.putIntPref(app(), "TOTAL_COUNT", 12);
        ImageLoader.getInstance().getMemoryCache().put("seed", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ImageLoader.getInstance().getDiskCache().save("seed", new ByteArrayInputStream(new byte[]{1, 2}), null);
    }

    private static void assertCachesCleared(boolean cleared) {
        // Checks all four seeded caches in the same direction, so a partial clear fails; a clear
        // resets TOTAL_COUNT to 0.
        assertEquals(cleared, new CacheCleaner(app()).getImages().isEmpty());
        assertEquals(cleared ? 0 : 12, AppUtils.getIntPref(app(), "TOTAL_COUNT", 0));
        assertEquals(cleared, ImageLoader.getInstance().getMemoryCache().get("seed") == null);
        assertEquals(cleared, !ImageLoader.getInstance().getDiskCache().get("seed").exists());
    }
}
