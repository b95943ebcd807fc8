// Stand-in for SimpleCropView's CropImageView: loads a Uri, shows a free crop rectangle, rotates and crops.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lornenix.hdwallsappdesigns.callback.ImageLoadCallback;

import java.io.InputStream;

/**
 * An ImageView that shows its bitmap fitted to the view with a crop rectangle on top. The
 * rectangle is kept in bitmap pixels; dragging inside moves it, dragging a corner resizes it.
 */
public class CropImageView extends ImageView {

    public enum CropMode { FREE }

    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /** Longest side of a loaded bitmap; larger images are subsampled while decoding. */
    private static final int MAX_SIDE = 2048;
    private static final int NONE = -1, MOVE = 4;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float density = getResources().getDisplayMetrics().density;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private Bitmap bitmap;
    private final RectF cropRect = new RectF();
    private boolean touching;
    /** Corner index 0..3 (left-top, right-top, right-bottom, left-bottom), MOVE or NONE. */
    private int dragTarget = NONE;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        shadePaint.setColor(0xAA000000);
    }

    /** Only CropMode.FREE exists: the rectangle keeps no aspect ratio. */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /**
     * Decodes the uri (file or content) on a background thread, shows it with the crop rectangle
     * around the whole image and reports the outcome on the main thread.
     */
    public void startLoad(final Uri uri, final ImageLoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                final Bitmap decoded;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
                if (decoded == null) {
                    throw new IllegalArgumentException("Cannot decode " + uri);
                }
                main.post(() -> {
                    setBitmap(decoded);
                    callback.onSuccess();
                });
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    /** Turns the image by the given angle; the crop rectangle is reset to the whole image. */
    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The part of the (rotated) image inside the crop rectangle, or null if nothing is loaded. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(cropRect.left), top = Math.round(cropRect.top);
        int width = Math.max(1, Math.min(Math.round(cropRect.right), bitmap.getWidth()) - left);
        int height = Math.max(1, Math.min(Math.round(cropRect.bottom), bitmap.getHeight()) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void setBitmap(Bitmap b) {
        bitmap = b;
        // Drawn at one view pixel per bitmap pixel before fitting, so the image matrix maps bitmap pixels.
        b.setDensity(Bitmap.DENSITY_NONE);
        cropRect.set(0, 0, b.getWidth(), b.getHeight());
        setImageBitmap(b);
    }

    /** A rectangle in bitmap pixels, in view coordinates. */
    private RectF onView(RectF rect) {
        RectF r = new RectF(rect);
        getImageMatrix().mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    private float[] corner(RectF r, int i) {
        return new float[]{i == 0 || i == 3 ? r.left : r.right, i < 2 ? r.top : r.bottom};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF f = onView(cropRect);
        RectF image = onView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        canvas.drawRect(image.left, image.top, image.right, f.top, shadePaint);
        canvas.drawRect(image.left, f.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, image.right, f.bottom, shadePaint);
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(f, framePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || touching) {
            for (int i = 1; i < 3; i++) {
                float x = f.left + f.width() * i / 3, y = f.top + f.height() * i / 3;
                canvas.drawLine(x, f.top, x, f.bottom, framePaint);
                canvas.drawLine(f.left, y, f.right, y, framePaint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS || touching) {
            framePaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 4; i++) {
                float[] c = corner(f, i);
                canvas.drawCircle(c[0], c[1], 7 * density, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF f = onView(cropRect);
                dragTarget = f.contains(event.getX(), event.getY()) ? MOVE : NONE;
                float hit = 24 * density;
                for (int i = 0; i < 4; i++) {
                    float[] c = corner(f, i);
                    if (Math.abs(event.getX() - c[0]) < hit && Math.abs(event.getY() - c[1]) < hit) {
                        dragTarget = i;
                    }
                }
                if (dragTarget == NONE) {
                    return false;
                }
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float[] d = {event.getX() - lastX, event.getY() - lastY};
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                inverse.mapVectors(d);
                lastX = event.getX();
                lastY = event.getY();
                dragBy(d[0], d[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragTarget = NONE;
                break;
        }
        invalidate();
        return true;
    }

    /** Moves the rectangle or its dragged corner by (dx, dy) bitmap pixels, inside the bitmap. */
    private void dragBy(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(w, h) / 10;
        RectF r = cropRect;
        if (dragTarget == MOVE) {
            dx = Math.max(-r.left, Math.min(w - r.right, dx));
            dy = Math.max(-r.top, Math.min(h - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        if (dragTarget == 0 || dragTarget == 3) {
            r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
        } else {
            r.right = Math.min(w, Math.max(r.left + min, r.right + dx));
        }
        if (dragTarget < 2) {
            r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
        } else {
            r.bottom = Math.min(h, Math.max(r.top + min, r.bottom + dy));
        }
    }
}
