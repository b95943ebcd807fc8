/*
 * Drives the photo-input flow under Robolectric: the home screen's camera and gallery icons, the
 * storage-permission exchange, the crop screen and the editor that crop hands off to. Each test
 * taps a screen, answers whatever that screen started (a permission prompt, a capture, a picker)
 * by feeding a result back through the shadow activity, then follows the next started intent to
 * the following screen. Pictures are drawn by photo(), and its red top-left quarter is the marker
 * the assertions follow through saving, format conversion, rotation and cropping. Native graphics
 * mode gives bitmaps real pixels, which every getPixel check needs.
 */
package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.util.RequestCodes;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/** Jobs 4-7: camera and gallery input, the crop screen and the editor it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoInputTest extends AppTestBase {

    /**
     * Action of the intent that Activity.requestPermissions starts for the system prompt, so
     * finding it as the next started intent shows the prompt was really asked for.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Same order as the two entries of granted() and the denied array, since permission results
     * are matched to permissions by index.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void cameraAsksStorageThenCapturesAndOpensCrop() throws IOException {
        SplashActivity home = home();
        home.findViewById(R.id.img_camera).performClick();
        // The camera tap first asks for storage under the camera request code; the request is kept
        // so its own code and permission list can be echoed back in the callback.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(RequestCodes.PERMISSION_CAMERA, request.requestCode);
        // Taking the permission intent off the started queue here lets the next nextStarted call
        // see only what the grant triggers.
        assertEquals(REQUEST_PERMISSIONS, nextStarted(home).getAction());

        // The permissions are granted in the app before the callback, so app state agrees with the
        // granted results passed next.
        grantStorage();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted());
        Intent capture = nextStarted(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names where the camera must write, and the test plays the camera by
        // writing a 120x80 JPEG to that uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            photo(120, 80).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // The result carries no data, so the home screen has to find the picture at the uri it
        // gave in EXTRA_OUTPUT.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = started(home, CropImageActivity.class);
        // image_uri holds a plain file path, read here as a File; a width of 120 proves it is the
        // picture the camera step wrote.
        File taken = new File(crop.getStringExtra("image_uri"));
        assertEquals(120, BitmapFactory.decodeFile(taken.getPath()).getWidth());
    }

    @Test
    public void storageRefusedTwiceShowsOwnPermissionDialog() {
        SplashActivity home = home();
        home.findViewById(R.id.img_camera).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        assertEquals(RequestCodes.PERMISSION_CAMERA, first.requestCode);
        assertEquals(REQUEST_PERMISSIONS, nextStarted(home).getAction());
        // Both storage permissions refused: after this no capture may start.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        home.onRequestPermissionsResult(RequestCodes.PERMISSION_CAMERA, STORAGE, denied);
        assertNull(nextStarted(home));

        // A second tap after the refusal asks for nothing new (the last request is still the
        // first) and starts nothing; the app shows its own dialog instead.
        home.findViewById(R.id.img_camera).performClick();
        assertSame(first, shadowOf(home).getLastRequestedPermission());
        assertNull(nextStarted(home));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Storage permission"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, so the settings intent
        // exists before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button leads to this app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(home).getAction());
    }

    @Test
    public void galleryFileOrContentUriGoesToCrop() throws IOException {
        grantStorage();
        SplashActivity home = home();
        // A file uri is passed through as is: the crop screen gets the picked file's own path.
        File picked = writePhoto(new File(pictures(), "picked.jpg"), 90, 60, Bitmap.CompressFormat.JPEG);
        assertEquals(picked.getPath(), pickFromGallery(home, Uri.fromFile(picked)).getStringExtra("image_uri"));

        // A content uri cannot be read as a path, so the app must copy its stream into a file of
        // its own.
        Uri content = Uri.parse("content://com.example.photos/image/7");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo(70, 50).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // Makes openInputStream on this uri return the PNG bytes, as a gallery provider would.
        shadowOf(app().getContentResolver()).registerInputStream(content, new ByteArrayInputStream(bytes.toByteArray()));
        File saved = new File(pickFromGallery(home, content).getStringExtra("image_uri"));
        // The copy is a new file and is a JPEG even though the source was PNG.
        assertNotEquals(picked, saved);
        assertTrue(saved.getName().endsWith(".jpg"));
        // Decoding with inJustDecodeBounds reads only the header, giving the mime type and the 70
        // px width without pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(70, options.outWidth);
        // In the 70x50 picture the red quarter spans 35x25 pixels, so (5,5) being red shows the
        // content survived the conversion.
        assertTrue(isRed(BitmapFactory.decodeFile(saved.getPath()).getPixel(5, 5)));

        // Content that is no picture: a message, and no crop screen (not even with the last picture).
        Uri broken = Uri.parse("content://com.example.photos/image/8");
        // Bytes that no image decoder accepts, so the copy step must fail.
        shadowOf(app().getContentResolver()).registerInputStream(broken, new ByteArrayInputStream("text".getBytes()));
        home.findViewById(R.id.img_gallery).performClick();
        shadowOf(home).receiveResult(nextStarted(home), Activity.RESULT_OK, new Intent().setData(broken));
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time let any delayed start run, so the null that follows means no
        // crop screen at all, not a late one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted(home));
    }

    @Test
    public void cropRotatesSavesAndOpensEditor() throws IOException {
        grantStorage();
        SplashActivity home = home();
        File photo = writePhoto(new File(pictures(), "crop.jpg"), 300, 200, Bitmap.CompressFormat.JPEG);
        Intent cropIntent = pickFromGallery(home, Uri.fromFile(photo));

        CropImageActivity crop = launch(CropImageActivity.class, cropIntent);
        ImageView cropView = crop.findViewById(R.id.cropImageView);
        // The crop screen loads its picture asynchronously, so sizes can only be checked once a
        // drawable is set.
        waitUntil(() -> cropView.getDrawable() != null);
        assertEquals(300, cropView.getDrawable().getIntrinsicWidth());
        // Clockwise, pixel (x, y) of the 300x200 picture goes to (199 - y, x): the red block x
        // 0..149, y 0..99 lands at x 100..199, y 0..149, so (190, 10) is red.
        crop.findViewById(R.id.img_rotate_clockwise).performClick();
        Bitmap turned = ((BitmapDrawable) cropView.getDrawable()).getBitmap();
        assertEquals(200, turned.getWidth());
        assertTrue("red corner turned right to the top-right", isRed(turned.getPixel(190, 10)));
        // Two counter-clockwise turns after one clockwise leave a net quarter turn left: (x, y)
        // goes to (y, 299 - x), placing red at x 0..99, y 150..299, hence (10, 290).
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        crop.findViewById(R.id.img_rotate_counter_clockwise).performClick();
        turned = ((BitmapDrawable) cropView.getDrawable()).getBitmap();
        assertEquals(200, turned.getWidth());
        assertTrue("red corner turned left to the bottom-left", isRed(turned.getPixel(10, 290)));

        // Saving runs off the main thread, so the test waits for the screen to finish before
        // reading its result.
        crop.findViewById(R.id.img_crop_done).performClick();
        waitUntil(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // image_path keeps the original picture while crop_path names the new file the crop screen
        // wrote.
        assertEquals(photo.getPath(), result.getStringExtra("image_path"));
        Bitmap cropped = BitmapFactory.decodeFile(result.getStringExtra("crop_path"));
        // 200x300 with red in the bottom-left shows the saved file keeps the net rotation, not
        // just the view.
        assertEquals(200, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertTrue(isRed(cropped.getPixel(10, 290)));

        // The crop result is delivered against the intent that opened crop, and the home screen
        // passes both paths on to the editor.
        shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, result);
        Intent editor = started(home, MainActivity.class);
        assertEquals(photo.getPath(), editor.getStringExtra("image_path"));
        assertEquals(result.getStringExtra("crop_path"), editor.getStringExtra("crop_path"));
    }

    @Test
    public void editorShowsDefaultFrameOverPhotoThatCanBeDragged() throws IOException {
        grantStorage();
        // 200x200 with red over 0..99 in both directions; both extras name this one file.
        File cropped = writePhoto(new File(app().getFilesDir(), "cropped_test.png"), 200, 200, Bitmap.CompressFormat.PNG);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("image_path", cropped.getPath()).putExtra("crop_path", cropped.getPath());
        MainActivity editor = launch(MainActivity.class, intent);
        ImageView frame = editor.findViewById(R.id.img_main_frame);
        ImageView background = editor.findViewById(R.id.img_main_background);
        waitUntil(() -> background.getDrawable() != null);

        Bitmap frameBitmap = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        Bitmap sunset = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sunset);
        // The frame shown is built from the sunset drawable: its corner pixel equals one of the
        // resource's.
        assertEquals(sunset.getPixel(2, 2), frameBitmap.getPixel(1, 1));
        // The frame's middle is fully transparent, so the photo under it shows through.
        assertEquals(0, Color.alpha(frameBitmap.getPixel(frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2)));
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The background keeps the photo's layout: red in the top-left quarter, blue at the far
        // corner.
        assertEquals(Color.RED, shown.getPixel(10, 10));
        assertEquals(Color.BLUE, shown.getPixel(190, 190));

        // The finger lands on the stack (frame on top); the photo beneath takes the drag.
        View stack = editor.findViewById(R.id.layout_main_frame);
        // Every event of one gesture shares the same down time.
        long down = SystemClock.uptimeMillis();
        touch(stack, down, MotionEvent.ACTION_DOWN, 50, 50);
        // The finger moves 30 right and 20 down, and while the drag lasts the frame is faded to
        // 0.9 alpha.
        touch(stack, down, MotionEvent.ACTION_MOVE, 80, 70);
        assertEquals(0.9f, frame.getAlpha(), 0.001f);
        touch(stack, down, MotionEvent.ACTION_UP, 80, 70);
        // On release the photo has moved by the whole drag, 80 - 50 and 70 - 50, and the frame is
        // opaque again.
        assertEquals(30f, background.getTranslationX(), 0.5f);
        assertEquals(20f, background.getTranslationY(), 0.5f);
        assertEquals(1.0f, frame.getAlpha(), 0.001f);
    }

    /** The home screen after its app data arrived. */
    private SplashActivity home() {
        SplashActivity home = launch(SplashActivity.class, null);
        RecyclerView apps = home.findViewById(R.id.list_more_apps);
        // Three entries in the app list show the app data has arrived, so the taps that follow act
        // on a fully set-up screen.
        waitUntil(() -> apps.getAdapter().getItemCount() == 3);
        return home;
    }

    /** Taps the gallery icon, answers the picker with the uri and returns the crop screen's intent. */
    private Intent pickFromGallery(SplashActivity home, Uri uri) {
        home.findViewById(R.id.img_gallery).performClick();
        Intent picker = nextStarted(home);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // The crop screen may start after a delay, so its intent is awaited rather than read at
        // once.
        return started(home, CropImageActivity.class);
    }

    /** Waits for the next started activity (screen changes pass through processDirectAd). */
    private static Intent started(Activity activity, Class<?> type) {
        // A one-slot array carries the intent out of the lambda, which may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * One result per entry of STORAGE.
     */
    private static int[] granted() {
        return new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    }

    private static File pictures() {
        // The app's own external pictures folder; mkdirs makes sure it exists before files are
        // written into it.
        File dir = app().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }

    /** A photo whose top-left quarter is red and the rest blue. */
    private static Bitmap photo(int width, int height) {
        // For example 120x80 gives a red block over x 0..59, y 0..39 and blue everywhere else.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    private static File writePhoto(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; PNG ignores it.
            photo(width, height).compress(format, 95, out);
        }
        return file;
    }

    private static boolean isRed(int color) {
        // Thresholds rather than exact Color.RED, since JPEG compression shifts the colours
        // slightly.
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }
}
