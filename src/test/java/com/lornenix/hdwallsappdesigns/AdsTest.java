/*
 * Runs GalleryImageListActivity against the stub server with one fixed stored response and checks
 * its ad paths. Ad slots are followed through the FirebaseAnalytics-tagged log entries that
 * ShadowLog captures. processDirectAd is counted by how many times each callback it receives is
 * released. The AdFrequency day, impression and preload rules are traced with set timestamps, and
 * the URL builder parameters are checked as strings. Each test calls storeConfig first, because
 * the screens and rules read only the copied prefs.
 */
package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.api.UrlBuilder;
import com.lornenix.hdwallsappdesigns.util.AdFrequency;
import com.lornenix.hdwallsappdesigns.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** AdActivity's choice of network, its fallbacks and processDirectAd; the AdFrequency rules. */
public class AdsTest extends AppTestBase {

    /**
     * One list fills all four ad_display keys. GalleryImageListActivity is listed and
     * DashboardImageListActivity is not, so these two screens give one case each.
     */
    private static final String SCREENS = "SplashActivity,GalleryImageListActivity";
    /**
     * Both networks are on and direct_add is off. max_ad_count is 2 and the intervals are 60 s and
     * 30 s, which are the numbers the frequency test traces.
     */
    private static final String RESPONSE = "{\"statuscode\":1,\"clear_data_count\":2,\"last_update_data_interval\":3600000,"
            + "\"facebook_ad\":true,\"startapp_ad\":true,\"direct_add\":false,\"direct_add_progress\":false,"
            + "\"show_progress\":false,\"set_cancelable\":true,\"banner_ad_unit_id\":\"b\",\"interstitial_ad_unit_id\":\"i\","
            + "\"native_ad_unit_id\":\"n\",\"native_banner_ad_unit_id\":\"nb\","
            + "\"ad_display_banner_activity_data\":\"" + SCREENS + "\",\"ad_display_native_activity_data\":\"" + SCREENS + "\","
            + "\"ad_display_native_banner_activity_data\":\"" + SCREENS + "\",\"ad_display_interstitial_activity_data\":\"" + SCREENS + "\","
            + "\"max_ad_count\":2,\"ad_impression_interval\":60000,\"ad_preload_interval\":30000}";

    /**
     * Runs all four loaders, as the app would, so every pref key a screen reads is present before
     * launch.
     */
    private static void storeConfig() {
        Context c = app();
        AppUtils.putStringPref(c, "last_responce_data", RESPONSE);
        AdFrequency.loadConfig(c);
        AdFrequency.loadAdConfig(c);
        AdFrequency.loadAppConfig(c);
        AdFrequency.loadExtraConfig(c);
    }

    /**
     * Substring match over every captured entry with that tag. Tests clear ShadowLog where entries
     * logged earlier would otherwise satisfy a check.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * A failed slot must both hide its containers and drop the ad view it had added to adLayout.
     */
    private static void assertAllHidden(GalleryImageListActivity a) {
        assertEquals(View.GONE, a.findViewById(R.id.adLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fbScrollViewLayout).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.adLayout)).getChildCount());
    }

    /**
     * Each slot is driven in turn, and each wait ends on that slot's failure event before its
     * no-fill record and the hidden state are checked.
     */
    @Test
    public void everyAdSlotFallsBackFromFacebookToStartAppAndEndsHidden() {
        storeConfig();
        GalleryImageListActivity a = launch(GalleryImageListActivity.class, null); // its banner slot
        waitUntil(() -> logged("BANNER_ADD_FAILED"));
        assertTrue(logged("item_name=Banner No fill"));
        assertAllHidden(a);

        a.loadNativeAd();
        waitUntil(() -> logged("MREC_ADD_FAILED"));
        assertTrue(logged("item_name=Native No fill"));
        assertAllHidden(a);

        a.loadNativeBannerAd();
        waitUntil(() -> logged("COVER_ADD_FAILED"));
        assertTrue(logged("Native Banner No fill"));
        assertAllHidden(a);

        // Facebook off: straight to StartApp, which fails too.
        AppUtils.putBooleanPref(a, "facebook_ad", false);
        // Clears earlier entries so that the later "no FB" check only covers this load.
        ShadowLog.clear();
        a.loadBannerAd();
        // The ad view is added to adLayout at once and removed again when StartApp reports its
        // failure.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.adLayout)).getChildCount());
        waitUntil(() -> logged("BANNER_ADD_FAILED"));
        assertFalse(logged("FB"));
        assertAllHidden(a);
    }

    /**
     * The counter records releases. Exact counts after each step prove that every callback runs
     * once and once only.
     */
    @Test
    public void processDirectAdAlwaysReleasesItsCallback() {
        storeConfig();
        GalleryImageListActivity a = launch(GalleryImageListActivity.class, null);
        AtomicInteger released = new AtomicInteger();

        // Online, direct_add on, no Facebook ad preloaded: released at once.
        AppUtils.putBooleanPref(a, "direct_add", true);
        // Released synchronously, before processDirectAd returns.
        a.processDirectAd(() -> released.incrementAndGet(), 1);
        assertEquals(1, released.get());

        // Online, direct_add off: released by StartApp's not-displayed / failed report.
        AppUtils.putBooleanPref(a, "direct_add", false);
        a.processDirectAd(() -> released.incrementAndGet(), 1);
        // Still 1 right after the call, so this release has to come later from StartApp's report.
        assertEquals(1, released.get());
        waitUntil(() -> released.get() == 2);
        // The same path with 0 as the second argument also releases its callback.
        a.processDirectAd(() -> released.incrementAndGet(), 0);
        waitUntil(() -> released.get() == 3);

        // A screen's own direct ad afterwards (StartApp, Facebook off) releases none of them again.
        ShadowLog.clear();
        AppUtils.putBooleanPref(a, "facebook_ad", false);
        AppUtils.putBooleanPref(a, "direct_add", true);
        // A direct ad the screen requests on its own must not release any earlier callback a
        // second time.
        a.checkProcessAd(true);
        waitUntil(() -> logged("INTERSTITIAL_ADD_FAILED"));
        assertEquals(3, released.get());

        // Today's count reached: released at once.
        AppUtils.putIntPref(a, "ad_count", 2);
        AdFrequency.saveLastAdDate(a);
        a.processDirectAd(() -> released.incrementAndGet(), 1);
        assertEquals(4, released.get());

        // Offline: released at once.
        AppUtils.putIntPref(a, "ad_count", 0);
        // A null active network makes the device read as offline.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.processDirectAd(() -> released.incrementAndGet(), 1);
        assertEquals(5, released.get());

        // Runs any delayed main-looper work, so a late second release would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, released.get()); // each exactly once
    }

    @Test
    public void adFrequencyLoadsTheStoredConfigAndAppliesItsLimits() {
        Context c = app();
        storeConfig();
        assertEquals(2, AppUtils.getIntPref(c, "clear_data_count", 0));
        assertEquals(3600000L, AppUtils.getLongPref(c, "last_update_data_interval", 0));
        assertTrue(AppUtils.getBooleanPref(c, "facebook_ad", false));
        // The default passed is true, so reading false proves the stored value was copied.
        assertFalse(AppUtils.getBooleanPref(c, "direct_add", true));
        assertEquals("nb", AppUtils.getStringPref(c, "native_banner_ad_unit_id", ""));
        assertEquals(SCREENS, AppUtils.getStringPref(c, "ad_display_interstitial_activity_data", ""));
        assertEquals(2, AppUtils.getIntPref(c, "max_ad_count", 0));

        // Daily count against max_ad_count; a new day starts again.
        assertTrue(AdFrequency.canShowDirectAd(c));
        // Trace with a maximum of 2: 0 < 2 gives true, increment to 1 and stamp today, 1 < 2 gives
        // true, increment to 2, and 2 < 2 gives false.
        AdFrequency.incrementAdCount(c);
        AdFrequency.saveLastAdDate(c);
        assertTrue(AdFrequency.canShowDirectAd(c));
        AdFrequency.incrementAdCount(c);
        assertFalse(AdFrequency.canShowDirectAd(c));
        // An old date makes the stored 2 count as 0. The -1 default then proves that the reset
        // really wrote 0.
        AppUtils.putStringPref(c, "last_ad_date", "2000-01-01");
        assertTrue(AdFrequency.canShowDirectAd(c));
        AdFrequency.resetDirectAdState(c);
        assertEquals(0, AppUtils.getIntPref(c, "ad_count", -1));

        // ad_impression_interval (60 s) since the last shown ad.
        AdFrequency.saveLastAdTime(c);
        // Just saved, so almost nothing has elapsed, far under 60000. Then 61000 ≥ 60000.
        assertFalse(AdFrequency.isImpressionIntervalOk(c));
        AppUtils.putLongPref(c, "last_ad_time", System.currentTimeMillis() - 61000);
        assertTrue(AdFrequency.isImpressionIntervalOk(c));

        // ad_preload_interval (30 s) before a preload.
        AppUtils.putLongPref(c, "previous_load_add_timemills", System.currentTimeMillis() - 20000);
        // 20000 < 30000 gives false, and 31000 ≥ 30000 gives true.
        assertFalse(AdFrequency.canShowInterstitialAd(c));
        AppUtils.putLongPref(c, "previous_load_add_timemills", System.currentTimeMillis() - 31000);
        assertTrue(AdFrequency.canShowInterstitialAd(c));
    }

    @Test
    public void adDisplayFollowsTheScreenListAndListParamsNameTheirList() {
        storeConfig();
        // The activities are only constructed, not set up, which is enough to name them for the
        // list check.
        GalleryImageListActivity listed = Robolectric.buildActivity(GalleryImageListActivity.class).get();
        DashboardImageListActivity unlisted = Robolectric.buildActivity(DashboardImageListActivity.class).get();
        assertTrue(AdFrequency.isAdDisplayEnabled(listed, "ad_display_banner_activity_data"));
        assertFalse(AdFrequency.isAdDisplayEnabled(unlisted, "ad_display_banner_activity_data"));
        // The application context is not a listed screen.
        assertFalse(AdFrequency.isAdDisplayEnabled(app(), "ad_display_banner_activity_data"));
        AppUtils.putStringPref(app(), "ad_display_banner_activity_data", "GalleryImageListActivityOld");
        // A longer name that only starts with a listed one does not match.
        assertFalse(AdFrequency.isAdDisplayEnabled(listed, "ad_display_banner_activity_data"));

        // Offset and count are passed as strings and must come back in the parameters next to
        // their category.
        String wallpapers = UrlBuilder.getImageListParams(app(), "16", "8").toString();
        String frames = UrlBuilder.getFrameListParams(app(), "8", "8").toString();
        String stickers = UrlBuilder.getStickerListParams(app(), "15", "15").toString();
        for (String part : new String[]{"category=wallpapers", "offset=16", "count=8"}) {
            assertTrue(wallpapers, wallpapers.contains(part));
        }
        for (String part : new String[]{"category=frames", "offset=8", "count=8"}) {
            assertTrue(frames, frames.contains(part));
        }
        for (String part : new String[]{"category=stickers", "offset=15", "count=15"}) {
            assertTrue(stickers, stickers.contains(part));
        }
        // The list URL follows the stub server URL that AppTestBase sets before each test.
        assertEquals(server.getUrl() + "/api/images", UrlBuilder.getImageListUrl());
    }
}
