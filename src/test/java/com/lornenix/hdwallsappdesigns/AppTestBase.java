package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import com.android.objects.ImageData;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.util.BackPressGuard;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import appserver.StubAppServer;

/** Starts the stub app server once, points the app at it, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ScannerCallsBack.class)
public abstract class AppTestBase {

    /** A device's media scanner reports back (here with no MediaStore uri); Robolectric's never does. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerCallsBack {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (int i = 0; callback != null && i < paths.length; i++) {
                callback.onScanCompleted(paths[i], null);
            }
        }
    }

    protected static StubAppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubAppServer.start(0);
        }
        System.setProperty("app.server.url", server.getUrl());
    }

    @Before
    public void resetStaticState() {
        System.setProperty("app.server.url", server.getUrl());
        BackPressGuard.arm(0);
        // FileProvider caches each authority's roots statically; every test has new app folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Points the app at a second stub server whose frames, stickers and wallpapers are count copies of one PNG. */
    protected static StubAppServer serverWith(int count) throws IOException {
        File data = Files.createTempDirectory("appserver").toFile();
        for (String folder : new String[]{"frames", "stickers", "wallpapers"}) {
            File dir = new File(data, folder);
            dir.mkdirs();
            for (int i = 1; i <= count; i++) {
                Files.copy(Paths.get("stubs/appserver/data/frames/frame_01.png"), new File(dir, String.format("%02d.png", i)).toPath());
            }
        }
        System.setProperty("app.server.data", data.getPath());
        StubAppServer other = StubAppServer.start(0);
        System.clearProperty("app.server.data");
        System.setProperty("app.server.url", other.getUrl());
        return other;
    }

    /**
     * On a list screen with three full pages: next tapped twice before its page has come moves one
     * page, with the pages in order, and the third page is the last one (next dimmed there).
     */
    protected static void pagesInOrderToAFullLastPage(Class<? extends Activity> screen, int pageSize, int lastSlot) throws IOException {
        StubAppServer full = serverWith(3 * pageSize);
        try {
            Activity list = launch(screen, null);
            ImageView first = list.findViewById(R.id.image01), last = list.findViewById(lastSlot);
            View next = list.findViewById(R.id.frm_next);
            waitUntil(() -> filled(last));
            next.performClick();
            next.performClick();
            waitUntil(() -> filled(last));
            assertEquals(String.format("%02d", pageSize + 1), ((ImageData) first.getTag()).name);
            next.performClick();
            waitUntil(() -> filled(last));
            assertEquals("3", ((TextView) list.findViewById(R.id.txt_page)).getText().toString());
            assertEquals(String.format("%02d", 2 * pageSize + 1), ((ImageData) first.getTag()).name);
            assertEquals(new PorterDuffColorFilter(Color.parseColor("#77777777"), PorterDuff.Mode.MULTIPLY),
                    ((ImageView) list.findViewById(R.id.img_next)).getColorFilter());
        } finally {
            full.stop();
        }
    }

    /** A slot shows a loaded picture (cleared slots hold a transparent placeholder drawable). */
    protected static boolean filled(ImageView slot) {
        return slot.getTag() != null && slot.getDrawable() instanceof BitmapDrawable;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper (advancing its clock) until the condition holds; fails after 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Dispatches one touch event of the gesture that went down at downTime. */
    protected static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The activity the given one started last (consumed). */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
