package com.lornenix.hdwallsappdesigns;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hdwalls.sunset.photo.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import appserver.StubAppServer;

/**
 * The start command (README): plays the host's part only. It starts the stub app server, points
 * the app's server setting at it, lets Robolectric create MyApplication and start SplashActivity,
 * waits for the app-data answer and the sponsored-app icons, and saves target/screens/home.png.
 * Its name keeps it out of the default test run: `mvn -B test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubAppServer server = StubAppServer.start(0);
        System.setProperty("app.server.url", server.getUrl());
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView apps = activity.findViewById(R.id.list_more_apps);
            long deadline = System.currentTimeMillis() + 20000;
            long shown = 0;
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (apps.getAdapter() != null && apps.getAdapter().getItemCount() > 0 && shown == 0) {
                    shown = System.currentTimeMillis();
                }
                if (shown != 0 && System.currentTimeMillis() - shown > 1500) {
                    break; // icons had time to load
                }
                Thread.sleep(20);
            }
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/screens/home.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Home screen saved to " + out.getAbsolutePath()
                    + " (sponsored apps shown: " + apps.getAdapter().getItemCount() + ")");
        } finally {
            server.stop();
        }
    }
}
