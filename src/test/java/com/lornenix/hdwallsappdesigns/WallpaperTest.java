/*
 * Tests the wallpaper screens: the server-backed list (My Ideas) that shows eight wallpapers a
 * page, its full-screen viewer, the list and viewer of pictures saved on the device (My Work), and
 * the notification screen that follows an app link. List checks read which wallpaper each of the
 * eight image slots holds through its tag, the page label, and whether the next arrow carries the
 * dimmed filter; viewer checks page through images and then save, set as, share and delete the
 * shown picture. savedFile gives the name under which a picture is stored, so tests can create
 * saved pictures directly or check that a save or delete reached the disk. click and
 * confirmLatestDialog idle the main looper after acting, so posted work has run before each
 * assertion.
 */
package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.objects.ImageData;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.cache.CacheCleaner;
import com.lornenix.hdwallsappdesigns.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import uk.co.senab.photoview.IPhotoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** My Ideas (server wallpapers), its viewer, My Work (saved pictures) and the notification link screen. */
public class WallpaperTest extends AppTestBase {

    /**
     * The eight image views of one page, in slot order; slot i holds the i-th picture of the
     * current page.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04,
            R.id.image05, R.id.image06, R.id.image07, R.id.image08};
    /**
     * The filter the next arrow carries when no later page exists; PorterDuffColorFilter compares
     * by colour and mode, so equals finds it on a fresh instance.
     */
    private static final PorterDuffColorFilter DIMMED =
            new PorterDuffColorFilter(Color.parseColor("#77777777"), PorterDuff.Mode.MULTIPLY);

    private static ImageView slot(Activity a, int i) {
        return a.findViewById(SLOTS[i]);
    }

    /**
     * A slot's tag is its wallpaper's ImageData, or null for an empty slot; the path
     * wallpapers/wallpaper_05.png gives "05".
     */
    private static String wallpaperIn(Activity a, int i) {
        ImageData data = (ImageData) slot(a, i).getTag();
        return data == null ? null : data.path.replace("wallpapers/wallpaper_", "").replace(".png", "");
    }

    private static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_page)).getText().toString();
    }

    private static boolean nextDimmed(Activity a) {
        return DIMMED.equals(((ImageView) a.findViewById(R.id.img_next)).getColorFilter());
    }

    /**
     * True only once a bitmap has been set, which the tests take as the sign that an image
     * finished loading.
     */
    private static boolean showsBitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    /**
     * Pictures are saved as "Sunset Photo Frame_<name>.jpg" in the app's pictures directory.
     */
    private static File savedFile(String name) {
        return new File(AppUtils.getPicturesDirectory(app(), false), "Sunset Photo Frame_" + name + ".jpg");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirmLatestDialog() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app that sets a picture as wallpaper (it takes ATTACH_DATA), as on a device. */
    private static void deviceHasWallpaperApp() throws Exception {
        ComponentName setAs = new ComponentName("com.example.wallpapers", "com.example.wallpapers.SetAs");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(setAs);
        IntentFilter filter = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(setAs, filter);
    }

    /**
     * Two taps at one spot, the second down 100 ms after the first, inside the platform double-tap
     * timeout, so the view's gesture detector sees a double tap.
     */
    private static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 110, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    /**
     * The x scale of the image matrix, which PhotoView changes when it zooms.
     */
    private static float scaleOf(ImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The set-as chooser (ATTACH_DATA) and the share intent (SEND) both carry the saved file. */
    private static void assertSetAsAndShare(Activity viewer, File file) {
        click(viewer, R.id.frmSetAsWallpaper);
        Intent chooser = nextStarted(viewer);
        // Set as goes through a chooser, and the ATTACH_DATA intent to check is the one it wraps
        // in EXTRA_INTENT.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(file.getName(), attach.getData().getLastPathSegment());

        click(viewer, R.id.frmShare);
        // Share opens a dialog first; its share_other choice leads to a plain SEND intent.
        latestDialog().findViewById(R.id.share_other).performClick();
        Intent send = nextStarted(viewer);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void myIdeasShowsServerWallpapersEightAPageAndKeepsThem() {
        DashboardImageListActivity list = launch(DashboardImageListActivity.class, null);
        // Slot 7 filled means the whole first page of eight has loaded.
        waitUntil(() -> wallpaperIn(list, 7) != null);
        assertEquals("1", page(list));
        assertEquals("01", wallpaperIn(list, 0));
        assertEquals("08", wallpaperIn(list, 7));
        // Fetched wallpapers are also stored where CacheCleaner reads them: 8 after the first
        // page, 12 after the second.
        waitUntil(() -> new CacheCleaner(list).getImages().size() == 8);

        click(list, R.id.frm_next);
        // Page 2 holds wallpapers 09 to 12 and leaves slots 4 to 7 empty, and since 12 is the
        // total the next arrow is dimmed.
        waitUntil(() -> "2".equals(page(list)));
        assertEquals("09", wallpaperIn(list, 0));
        assertEquals("12", wallpaperIn(list, 3));
        assertNull(wallpaperIn(list, 4));
        assertNull(wallpaperIn(list, 7));
        assertTrue(nextDimmed(list));
        waitUntil(() -> new CacheCleaner(list).getImages().size() == 12);

        click(list, R.id.frm_next); // at the end: stays
        assertEquals("2", page(list));
        assertEquals("09", wallpaperIn(list, 0));

        // start is the picture's position across all pages counting from 0: page 2 slot 3 gives 8
        // + 3 = 11, out of 12.
        slot(list, 3).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(515, opened.requestCode);
        assertEquals(DashboardImageViewsActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("11", opened.intent.getStringExtra("start"));
        assertEquals("12", opened.intent.getStringExtra("total"));
    }

    @Test
    public void myIdeasPagesInOrderToAFullLastPage() throws Exception {
        pagesInOrderToAFullLastPage(DashboardImageListActivity.class, 8, R.id.image08);
    }

    @Test
    public void wallpaperViewerZoomsFetchesMoreAndSavesSetsSharesDeletes() throws Exception {
        deviceHasWallpaperApp();
        DashboardImageListActivity list = launch(DashboardImageListActivity.class, null);
        waitUntil(() -> wallpaperIn(list, 7) != null);
        // Slot 7 is wallpaper 08, the last of the eight loaded so far, so the viewer's next must
        // fetch more.
        slot(list, 7).performClick();
        DashboardImageViewsActivity viewer = launch(DashboardImageViewsActivity.class, nextStarted(list));
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitUntil(() -> showsBitmap(photo));

        // The starting scale is kept, both to check the zoom against and to see it reset later.
        float scale = scaleOf(photo);
        doubleTap(photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the zoom animates over 200 ms
        assertEquals(IPhotoView.DEFAULT_MID_SCALE * scale, scaleOf(photo), 0.01f);

        // Only 8 were loaded: next fetches the rest (a second tap meanwhile is ignored); on to the last one (12 of 12).
        viewer.findViewById(R.id.frm_next).performClick();
        click(viewer, R.id.frm_next);
        // The tap that started the fetch also moved to the ninth wallpaper, so three more taps
        // reach the twelfth, where next is dimmed.
        waitUntil(() -> ((MyApplication) app()).getDownloadedWallpapers().size() == 12);
        click(viewer, R.id.frm_next);
        click(viewer, R.id.frm_next);
        click(viewer, R.id.frm_next);
        waitUntil(() -> showsBitmap(photo) && nextDimmed(viewer));
        assertEquals(scale, scaleOf(photo), 0.01f); // the zoom was reset for the next image

        // The saved name joins wallpaper 12's id and name, 12 and wallpaper_12.
        File file = savedFile("12_wallpaper_12");
        click(viewer, R.id.frmDownload);
        // Saving is done once the file has content and the download icon has turned into the
        // delete icon.
        waitUntil(() -> file.length() > 0
                && shadowOf(((ImageView) viewer.findViewById(R.id.imgDownload)).getDrawable()).getCreatedFromResId() == R.drawable.ic_delete);

        assertSetAsAndShare(viewer, file);

        click(viewer, R.id.frmDownload); // now a delete
        confirmLatestDialog();
        assertFalse(file.exists());
    }

    @Test
    public void myIdeasPastTheServerEndStaysOnItsPage() {
        // A stale cache: 16 kept and a total of 20 stored, while the server now has 12.
        CacheCleaner cache = new CacheCleaner(app());
        // Sixteen entries whose paths cycle through the twelve server files: i = 13 maps to 1 + 12
        // % 12 = 1, so "01" again.
        for (int i = 1; i <= 16; i++) {
            ImageData data = new ImageData();
            data.id = "" + i;
            data.name = "wallpaper_" + i;
            data.path = String.format("wallpapers/wallpaper_%02d.png", 1 + (i - 1) % 12);
            cache.addImage(app(), data);
        }
        // A stored total of 20 makes the list expect three pages (8, 8 and 4), which is why next
        // is not dimmed on page 2.
        AppUtils.putIntPref(app(), "TOTAL_COUNT", 20);
        DashboardImageListActivity list = launch(DashboardImageListActivity.class, null);
        click(list, R.id.frm_next);
        assertEquals("2", page(list));
        assertFalse(nextDimmed(list));

        click(list, R.id.frm_next); // page 3 asks for offset 16: statuscode 0
        TextView empty = list.findViewById(R.id.imgNoMedia);
        // The empty-list view shows once the server answers past its end.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The failed request left the list on page 2, so one step back gives page 1, starting with
        // wallpaper 01.
        click(list, R.id.frm_previous);
        assertEquals("1", page(list));
        assertEquals("01", wallpaperIn(list, 0));
    }

    @Test
    public void myWorkPagesSavedPicturesAndViewsSetsSharesDeletes() throws Exception {
        grantStorage();
        deviceHasWallpaperApp();
        // Any picture bytes will do; the list goes by the saved file names.
        byte[] picture = Files.readAllBytes(new File("stubs/appserver/data/wallpapers/wallpaper_01.png").toPath());
        for (int i = 1; i <= 10; i++) {
            Files.write(savedFile("" + i).toPath(), picture);
        }
        // A file without the saved-picture name shares the folder and must not be listed, which
        // the count of 10 below confirms.
        Files.write(new File(savedFile("1").getParentFile(), "IMG_other.jpg").toPath(), picture);

        GalleryImageListActivity list = launch(GalleryImageListActivity.class, null);
        waitUntil(() -> slot(list, 7).getTag() != null);
        // Slot tags are distinct picture uris, so the set counts different pictures across both
        // pages: 8 + 2 = 10.
        Set<Object> shown = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            shown.add(slot(list, i).getTag());
        }
        click(list, R.id.frm_next);
        assertEquals("2", page(list));
        shown.add(slot(list, 0).getTag());
        shown.add(slot(list, 1).getTag());
        assertNull(slot(list, 2).getTag());
        assertTrue(nextDimmed(list));
        assertEquals(10, shown.size());

        // Page 2 slot 1 is position 8 + 1 = 9, the tenth and last picture.
        slot(list, 1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(515, opened.requestCode);
        assertEquals("9", opened.intent.getStringExtra("start"));
        GalleryImageViewsActivity viewer = launch(GalleryImageViewsActivity.class, opened.intent);
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitUntil(() -> showsBitmap(photo) && nextDimmed(viewer));
        // The viewer opened on the picture in the tapped slot, and next is dimmed because it is
        // the last one.
        assertEquals("file:///" + viewer.currentPhotoPath, slot(list, 1).getTag());

        click(viewer, R.id.frm_previous);
        File file = new File(viewer.currentPhotoPath);
        assertEquals("file:///" + file, slot(list, 0).getTag());
        assertSetAsAndShare(viewer, file);

        // In My Work the download button deletes the shown picture after the confirm dialog.
        click(viewer, R.id.frmDownload);
        confirmLatestDialog();
        assertFalse(file.exists());

        // Returning RESULT_OK makes the list reload: with 9 pictures left page 2 keeps one, so
        // slot 1 empties while the page stays 2.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitUntil(() -> slot(list, 1).getTag() == null);
        assertEquals("2", page(list));

        // 9 + 7 = 16: two full pages, and next is dimmed on the second.
        for (int i = 11; i <= 17; i++) {
            // Seven more pictures bring the count to 9 + 7 = 16.
            Files.write(savedFile("" + i).toPath(), picture);
        }
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, null);
        waitUntil(() -> slot(list, 7).getTag() != null);
        // Going back and forward again reaches page 2 through normal paging; with exactly 16
        // pictures it is the last page, so next must be dimmed rather than lead to an empty third
        // page.
        click(list, R.id.frm_previous);
        click(list, R.id.frm_next);
        assertEquals("2", page(list));
        assertTrue(nextDimmed(list));
    }

    /**
     * Opens the notification screen with a title, message and icon, plus app_url only when given.
     */
    private static MyAlertDialogActivity openNotification(String appUrl) {
        Intent intent = new Intent(app(), MyAlertDialogActivity.class)
                .putExtra("title", "New").putExtra("message", "Try it").putExtra("icon_url", "http://127.0.0.1/i.png");
        if (appUrl != null) {
            intent.putExtra("app_url", appUrl);
        }
        MyAlertDialogActivity activity = launch(MyAlertDialogActivity.class, intent);
        // The screen finishes as soon as it has acted on the link, already during launch.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void notificationLinkOpensTheAppItsStorePageOrAViewer() throws Exception {
        // A launcher activity under this package makes it count as installed.
        ComponentName installed = new ComponentName("com.example.hd.wallpapers", "com.example.hd.wallpapers.Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(installed, launcher);
        String store = "https://play.google.com/store/apps/details?id=";

        // A store link for an installed package opens that app's launcher activity directly.
        Intent opened = nextStarted(openNotification(store + "com.example.hd.wallpapers"));
        assertEquals(installed, opened.getComponent());

        // For a package that is not installed, the store link itself is opened with ACTION_VIEW.
        opened = nextStarted(openNotification(store + "com.example.absent"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("details?id=com.example.absent"));

        // Any other link is opened with ACTION_VIEW unchanged.
        opened = nextStarted(openNotification("https://www.example.com/news"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/news", opened.getDataString());

        // Without app_url nothing is started, though the screen still finishes.
        assertNull(nextStarted(openNotification(null)));
    }
}
