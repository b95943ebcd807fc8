/*
 * Drives the photo editor and its picker screens (frames, stickers, text, effects, save and share)
 * under Robolectric with native graphics, against the test server that serves the picker images.
 * Each picker test launches the picker, taps a slot and reads the extra from the finished result,
 * then opens the editor through editor(). It taps the matching tool button with requestFrom and
 * feeds that extra back with receiveResult, as the real round trip would. Assertions on images
 * compare Bitmap object identity to detect a reload and use sameAs or single pixels to compare
 * content. Touch helpers turn logical gestures into timed MotionEvent sequences.
 */
package com.lornenix.hdwallsappdesigns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.hlistview.widget.HListView;
import com.android.objects.ImageData;
import com.hdwalls.sunset.photo.frame.R;
import com.lornenix.hdwallsappdesigns.sticker.StickerView;
import com.lornenix.hdwallsappdesigns.util.AppLinkUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Editor tools: frames, stickers, text, effects, save and share (jobs 8 to 13). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest extends AppTestBase {

    /**
     * The paging arrow at either end of the range carries a colour filter equal to this one.
     * PorterDuffColorFilter compares by colour and mode, so assertEquals can tell a disabled arrow
     * from an enabled one.
     */
    private static final PorterDuffColorFilter DIMMED = new PorterDuffColorFilter(Color.parseColor("#77777777"), PorterDuff.Mode.MULTIPLY);

    @Test
    public void framesArePagedByEightAndTheChosenFrameIsSetInTheEditor() throws Exception {
        // The first page fills all eight slots, with "previous" dimmed and "next" not.
        FrameActivity frames = launch(FrameActivity.class, null);
        ImageView[] slots = slots(frames, 8);
        ImageView previous = frames.findViewById(R.id.img_previous), next = frames.findViewById(R.id.img_next);
        waitUntil(() -> java.util.Arrays.stream(slots).allMatch(EditorToolsTest::filled));
        assertEquals(DIMMED, previous.getColorFilter());
        assertNotEquals(DIMMED, next.getColorFilter());

        // After "next", slot 0 holds frame_09 and slots 2 to 7 stay untagged and empty, so the
        // second page has two frames and is the last one, which dims "next".
        frames.findViewById(R.id.frm_next).performClick();
        waitUntil(() -> filled(slots[1]));
        assertEquals("frames/frame_09.png", ((ImageData) slots[0].getTag()).path);
        for (int i = 2; i < 8; i++) {
            assertNull(slots[i].getTag());
            assertFalse(filled(slots[i]));
        }
        assertEquals(DIMMED, next.getColorFilter());
        assertNotEquals(DIMMED, previous.getColorFilter());

        frames.findViewById(R.id.frm_previous).performClick();
        waitUntil(() -> filled(slots[7]));
        assertEquals(DIMMED, previous.getColorFilter());

        slots[0].performClick();
        // The returned URL is the server address plus "/images/" plus the slot's tagged path.
        String url = returned(frames, "url_path");
        assertEquals(server.getUrl() + "/images/frames/frame_01.png", url);

        MainActivity editor = editor();
        ImageView frame = editor.findViewById(R.id.img_main_frame);
        Bitmap before = bitmap(frame);
        Intent request = requestFrom(editor, R.id.img_frame, FrameActivity.class);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("url_path", url));
        // The editor installs a new Bitmap object when the frame loads, so a reference comparison
        // is enough to see the change.
        waitUntil(() -> bitmap(frame) != before);
        // The path is relative, so it resolves against the test's working directory. Only the
        // top-left pixel is compared, which shows the served file and not a placeholder was drawn.
        Bitmap source = BitmapFactory.decodeFile("stubs/appserver/data/frames/frame_01.png");
        assertEquals(source.getPixel(0, 0), bitmap(frame).getPixel(0, 0));
    }

    @Test
    public void framesAndStickersPageInOrderToAFullLastPage() throws Exception {
        // Each picker is checked with its own page size and the id of its last slot: eight for
        // frames, fifteen for stickers.
        pagesInOrderToAFullLastPage(FrameActivity.class, 8, R.id.image08);
        pagesInOrderToAFullLastPage(StickerActivity.class, 15, R.id.image15);
    }

    @Test
    public void stickersComeFifteenAPageAndCanBeMovedScaledRotatedAndDeleted() {
        StickerActivity stickers = launch(StickerActivity.class, null);
        ImageView[] slots = slots(stickers, 15);
        // Slot 15 is the last one filled, so waiting on it means the whole first page of fifteen
        // has loaded.
        waitUntil(() -> filled(slots[14]));
        assertEquals("stickers/sticker_15.png", ((ImageData) slots[14].getTag()).path);
        slots[0].performClick();
        String path = returned(stickers, "sticker_path");
        assertEquals(server.getUrl() + "/images/stickers/sticker_01.png", path);

        MainActivity editor = editor();
        FrameLayout canvas = editor.findViewById(R.id.canvasView);
        Intent request = requestFrom(editor, R.id.img_emoji, StickerActivity.class);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("sticker_path", path));
        waitUntil(() -> canvas.getChildCount() == 1 && canvas.getChildAt(0).getWidth() > 0);
        StickerView sticker = (StickerView) canvas.getChildAt(0);
        // The 128 px sticker sits centred, at most half the view: half its side is a.
        float a = Math.min(64f, Math.min(sticker.getWidth(), sticker.getHeight()) / 4f);
        // Worked example: on a 400 × 300 sticker view, min(300 / 4, 64) gives a = 64, so the
        // centre (200, 150) has the delete handle at (136, 86) and the corner handle at (264,
        // 214).
        float cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f;
        // Move it right by a/2, then pull the corner handle to twice the distance, a quarter turn on.
        drag(sticker, cx, cy, cx + a / 2, cy);
        // The centre follows the move, so every later coordinate is measured from the sticker's
        // new position.
        cx += a / 2;
        // The corner handle goes from offset (a, a) to (−2a, 2a) from the centre. Its distance
        // grows from a√2 to 2a√2, which doubles the scale, and its angle turns from 45° to 135°, a
        // quarter turn clockwise on screen.
        drag(sticker, cx + a, cy + a, cx - 2 * a, cy + 2 * a);
        // The old delete corner is now inside the sticker; the new one is at (+2a, -2a).
        tap(sticker, cx - a / 2 - a, cy - a);
        // Tapping where the delete corner sat before the move (old centre minus a) leaves the
        // sticker in place. The rotated and doubled top-left corner (−a, −a) lands at (2a, −2a),
        // and a tap there removes it.
        assertEquals(1, canvas.getChildCount());
        tap(sticker, cx + 2 * a, cy - 2 * a);
        assertEquals(0, canvas.getChildCount());

        // The same result delivered twice adds two stickers; the remove button then clears every
        // sticker at once.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("sticker_path", path));
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("sticker_path", path));
        waitUntil(() -> canvas.getChildCount() == 2);
        editor.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void textToolStylesTheTextAndReturnsItAsAPngSticker() throws Exception {
        TextActivity text = launch(TextActivity.class, null);
        TextView view = text.findViewById(R.id.textView);

        text.findViewById(R.id.inputKet).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = input.findViewById(R.id.edt_comment);
        // Text that is only spaces is rejected: the positive button shows the hint toast and
        // leaves the dialog open instead of closing it.
        field.setText("   ");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(text.getString(R.string.hint_enter_your_text), ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        field.setText("Sunset");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Sunset", view.getText().toString());
        assertFalse(input.isShowing());

        Typeface before = view.getTypeface();
        // Font position 1 differs from the one shown at start, so the typeface must change.
        click(text, R.id.fontGallery, 1);
        assertNotEquals(before, view.getTypeface());
        text.findViewById(R.id.btn_normal_bold_font).performClick();
        AlertDialog styles = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the style list, position 3 gives bold italic and position 0 gives back normal. The
        // list is reopened each time because choosing an item closes it.
        styles.getListView().performItemClick(null, 3, 3);
        assertEquals(Typeface.BOLD_ITALIC, view.getTypeface().getStyle());
        text.findViewById(R.id.btn_normal_bold_font).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(Typeface.NORMAL, view.getTypeface().getStyle());

        // The colour adapter's items are colour strings, so Color.parseColor yields the ints the
        // shader is compared with.
        int first = Color.parseColor(((AdapterView<?>) text.findViewById(R.id.colorGallery)).getAdapter().getItem(0).toString());
        int second = Color.parseColor(((AdapterView<?>) text.findViewById(R.id.colorGallery)).getAdapter().getItem(5).toString());
        click(text, R.id.colorGallery, 0);
        // With one colour picked, the text shader is a gradient whose two stops are both that
        // colour.
        assertArrayEquals(new int[]{first, first}, gradient(view));
        // In multi-colour mode the next pick becomes the second stop. Ticking the check box
        // applies the two-stop gradient from item 0 to item 5.
        text.findViewById(R.id.btn_multiColor).performClick();
        click(text, R.id.colorGallery, 5);
        text.findViewById(R.id.colorCheckBox).performClick();
        assertTrue(((CheckBox) text.findViewById(R.id.colorCheckBox)).isChecked());
        assertArrayEquals(new int[]{first, second}, gradient(view));

        click(text, R.id.shadowcolorGallery, 2);
        int shadow = Color.parseColor(((AdapterView<?>) text.findViewById(R.id.shadowcolorGallery)).getAdapter().getItem(2).toString());
        // The seek bars scale as follows: offset 100 gives dx = dy = 10, radius 100 gives 20, size
        // 50 gives 50 sp in pixels, and opacity 40 gives alpha 0.4.
        this.<SeekBar>find(text, R.id.shadwoXYSeekBar).setProgress(100);
        this.<SeekBar>find(text, R.id.shadowRadiosSeekBar).setProgress(100);
        this.<SeekBar>find(text, R.id.seekBar).setProgress(50);
        this.<SeekBar>find(text, R.id.textOpacitySeekBar).setProgress(40);
        assertEquals(shadow, view.getShadowColor());
        // The current text colour stays at the first pick even though the shader now paints a
        // gradient.
        assertEquals(first, view.getCurrentTextColor());
        assertEquals(10f, view.getShadowDx(), 0f);
        assertEquals(10f, view.getShadowDy(), 0f);
        assertEquals(20f, view.getShadowRadius(), 0f);
        assertEquals(50f * text.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01f);
        assertEquals(0.4f, view.getAlpha(), 0.001f);

        text.findViewById(R.id.btn_done).performClick();
        String path = returned(text, "text_path");
        // Done writes the styled text into app-private files as Nature_1.png and returns its
        // absolute path.
        assertEquals(new File(text.getFilesDir(), "Nature_1.png").getAbsolutePath(), path);
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(4, in.read(magic));
        }
        // These four bytes start the standard PNG signature, so the file really is PNG-encoded and
        // not just given a PNG name.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, magic);
        assertNotNull(BitmapFactory.decodeFile(path));

        MainActivity editor = editor();
        FrameLayout canvas = editor.findViewById(R.id.canvasView);
        Intent request = requestFrom(editor, R.id.img_textplus, TextActivity.class);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("text_path", path));
        // No wait is needed here: a local text image becomes a sticker on the canvas as soon as
        // the result arrives.
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void theEditorIgnoresCancelledEmptyAndUnreadableResults() throws Exception {
        MainActivity editor = editor();
        FrameLayout canvas = editor.findViewById(R.id.canvasView);
        ImageView frame = editor.findViewById(R.id.img_main_frame);
        Bitmap before = bitmap(frame);
        String sticker = server.getUrl() + "/images/stickers/sticker_01.png";
        // The file carries the name the text tool writes but holds plain bytes, so decoding it as
        // an image fails.
        File notAnImage = new File(app().getFilesDir(), "Nature_1.png");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("text".getBytes());
        }
        Intent frames = requestFrom(editor, R.id.img_frame, FrameActivity.class);
        // Each result here should be ignored: an empty frame URL, null data, a cancelled sticker
        // pick, a sticker result under the wrong extra key, and a text path that is not an image.
        shadowOf(editor).receiveResult(frames, Activity.RESULT_OK, new Intent().putExtra("url_path", ""));
        shadowOf(editor).receiveResult(frames, Activity.RESULT_OK, null);
        Intent stickers = requestFrom(editor, R.id.img_emoji, StickerActivity.class);
        shadowOf(editor).receiveResult(stickers, Activity.RESULT_CANCELED, new Intent().putExtra("sticker_path", sticker));
        shadowOf(editor).receiveResult(stickers, Activity.RESULT_OK, new Intent().putExtra("text_path", sticker));
        Intent text = requestFrom(editor, R.id.img_textplus, TextActivity.class);
        shadowOf(editor).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text_path", notAnImage.getPath()));
        // A fixed two seconds of wall time lets any background load that was wrongly started
        // finish before the checks.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, canvas.getChildCount());
        // Reference equality proves the frame drawable was never replaced, not merely that it
        // looks the same.
        assertTrue(bitmap(frame) == before);
    }

    @Test
    public void anEffectFiltersThePhotoAndTheRemoveButtonUndoesIt() throws Exception {
        MainActivity editor = editor();
        ImageView photo = editor.findViewById(R.id.img_main_background);
        HListView strip = editor.findViewById(R.id.effects_layout);
        Bitmap original = bitmap(photo);
        editor.findViewById(R.id.img_effect).performClick();
        // The strip shows one entry per file in assets/filters, 64 in all, and the effects bar
        // must be visible before a tap.
        waitUntil(() -> strip.getChildCount() == 64 && editor.findViewById(R.id.effects_hor).getVisibility() == View.VISIBLE);
        assertEquals(64, editor.getAssets().list("filters").length);

        strip.getChildAt(3).performClick();
        waitUntil(() -> bitmap(photo) != original);
        assertFalse(bitmap(photo).sameAs(original));
        // The filter changes pixels but keeps the photo's size.
        assertEquals(original.getWidth(), bitmap(photo).getWidth());

        editor.findViewById(R.id.img_emojiremove).performClick();
        // Remove restores the unfiltered photo pixel for pixel.
        assertTrue(bitmap(photo).sameAs(original));
    }

    @Test
    public void saveWritesTheCanvasAsJpegInPicturesExampleStudio() {
        MainActivity editor = editor();
        // Saved images go to a fixed folder under the app's external Pictures directory.
        File dir = new File(editor.getExternalFilesDir("Pictures"), "Example Studio");
        editor.findViewById(R.id.img_save).performClick();
        // Saving finishes the editor, which marks when the file is written.
        waitUntil(editor::isFinishing);
        // File names are the fixed prefix, a run of digits and ".jpg". Exactly one match means one
        // save produced one file.
        File[] saved = dir.listFiles((d, name) -> name.matches("Sunset Photo Frame_\\d+\\.jpg"));
        assertEquals(1, saved.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which is enough to read the type and size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The JPEG is as wide as the on-screen frame layout, so the canvas is saved at view size.
        assertEquals(editor.findViewById(R.id.layout_main_frame).getWidth(), options.outWidth);
        assertEquals(editor.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersAppsAndOtherSendsTheImageWithTheCaptionCopied() {
        MainActivity editor = editor();
        editor.findViewById(R.id.img_share).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();

        // An app that is not installed gives a toast and leaves the share dialog open.
        share.findViewById(R.id.share_facebook).performClick();
        assertEquals(editor.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());

        // "Other" saves the image and sends it through ACTION_SEND with a content URI from the
        // app's provider that points to the saved JPEG. It also closes the dialog, copies the app
        // link to the clipboard and confirms with a toast.
        share.findViewById(R.id.share_other).performClick();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent send = nextStarted(editor);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://com.hdwalls.sunset.photo.frame.provider/"));
        assertTrue(stream.getPath().matches(".*/Example Studio/Sunset Photo Frame_\\d+\\.jpg"));
        assertFalse(share.isShowing());
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppLinkUtils.getAppLink(editor), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(editor.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());
    }

    /** The editor opened on a freshly written crop (a colour gradient), once photo and frame show. */
    private MainActivity editor() {
        // The crop is a 240 × 180 gradient, rgb(x, y, (x + y) / 2). Every channel stays within
        // 0..255 (at most 239, 179 and 209), so filters and saves always have varied pixels to
        // work on.
        File crop = new File(app().getCacheDir(), "crop.jpg");
        Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 180; y++) {
                bitmap.setPixel(x, y, Color.rgb(x, y, (x + y) / 2));
            }
        }
        try (FileOutputStream out = new FileOutputStream(crop)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The editor reads the photo from the "crop_path" extra.
        MainActivity editor = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("crop_path", crop.getPath()));
        ImageView photo = editor.findViewById(R.id.img_main_background);
        ImageView frame = editor.findViewById(R.id.img_main_frame);
        // Both images must be bitmap drawables before tests compare them, because bitmap() returns
        // null for any other drawable.
        waitUntil(() -> bitmap(photo) != null && bitmap(frame) != null);
        return editor;
    }

    /** Waits for the screen to finish with RESULT_OK and returns the result's extra. */
    private static String returned(Activity screen, String extra) {
        waitUntil(screen::isFinishing);
        // A result code other than RESULT_OK fails here, before the extra is read.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra(extra);
    }

    /** Taps the tool button and returns the request it starts (after processDirectAd lets it go). */
    private static Intent requestFrom(Activity editor, int button, Class<?> screen) {
        editor.findViewById(button).performClick();
        // The button may start the activity after a delay, so this polls until a for-result start
        // is recorded.
        waitUntil(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        // get rather than peek consumes the start, so a later requestFrom sees only its own
        // request.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * count may be at most 15, the number of slot ids; a larger count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ImageView[] slots(Activity activity, int count) {
        int[] ids = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06, R.id.image07,
                R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12, R.id.image13, R.id.image14, R.id.image15};
        ImageView[] slots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            slots[i] = activity.findViewById(ids[i]);
        }
        return slots;
    }

    private static Bitmap bitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * T is inferred from the call site, so callers name the view type with this.<SeekBar>find.
     */
    private <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Passes a null view and uses the position as the row id, so the list's item-click listener
     * fires without a rendered row.
     */
    private static void click(Activity activity, int list, int position) {
        ((AdapterView<?>) activity.findViewById(list)).performItemClick(null, position, position);
    }

    private static int[] gradient(TextView view) {
        // Reads the two colours back from the shader's private long-colour array by reflection,
        // converting each to an ARGB int. Stops beyond the second are ignored.
        long[] colors = ReflectionHelpers.getField(view.getPaint().getShader(), "mColorLongs");
        return new int[]{Color.toArgb(colors[0]), Color.toArgb(colors[1])};
    }

    private static void tap(View view, float x, float y) {
        // A tap is a drag that starts and ends at one point, so down, move and up all land on (x,
        // y).
        drag(view, x, y, x, y);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All four events share one timestamp. The extra move at the midpoint makes the view see
        // the gesture in two steps rather than one jump.
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, t, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, t, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, t, MotionEvent.ACTION_UP, x1, y1);
    }
}
