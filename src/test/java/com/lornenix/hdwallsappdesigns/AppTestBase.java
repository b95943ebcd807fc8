package com.lornenix.hdwallsappdesigns;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import com.lornenix.hdwallsappdesigns.util.BackPressGuard;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        BackPressGuard.arm(0);
        // FileProvider caches each authority's roots statically; every test has new app folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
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
