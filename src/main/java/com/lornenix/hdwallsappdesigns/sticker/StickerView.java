/*
 * Keeps a single Matrix as the sticker's whole placement. placeBitmap seeds it once both the view
 * size and the bitmap are known, and touch gestures post translations, scales and rotations onto
 * it. onDraw, the hit tests and the corner buttons all read it back through mapPoints.
 * onTouchEvent works as a small state machine: ACTION_DOWN picks delete, handle or drag, a second
 * finger switches to pinch, and any finger lifting ends the gesture.
 */
package com.lornenix.hdwallsappdesigns.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker: draws its bitmap through a Matrix inside a view that fills its parent. The user
 * drags the bitmap, scales and rotates it with the bottom-right handle or two fingers, and
 * deletes it with the top-left button. Border and handles show only while in edit.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onStickerRemoved();

        void onStickerSelected(StickerView sticker);
    }

    /**
     * MODE_HANDLE scales and rotates with one finger around the bitmap's centre, while MODE_PINCH
     * uses the midpoint of two fingers instead.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_HANDLE = 2, MODE_PINCH = 3;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Button radius, 12 dp in pixels; a touch counts as a hit within 1.5 times this.
     */
    private final float radius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * Set once the first placement has run, so later size changes keep the user's moves.
     */
    private boolean placed;
    private OperationListener operationListener;
    private int mode = MODE_NONE;
    /**
     * The previous touch position, or the previous distance and angle, that each move compares
     * against to get its step.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 12 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.WHITE);
        buttonPaint.setColor(Color.DKGRAY);
        symbolPaint.setStyle(Paint.Style.STROKE);
        symbolPaint.setStrokeWidth(2 * density);
        symbolPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing the flag re-centres the new bitmap. If the view has no size yet, placement
        // waits for onSizeChanged.
        placed = false;
        placeBitmap();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeBitmap();
    }

    /**
     * Centres the bitmap once the view has a size, shrunk to at most half of the view.
     */
    private void placeBitmap() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, with a view of 1080x1920 and a bitmap of 800x600: 540/800 = 0.675 and
        // 960/600 = 1.6, so the scale is 0.675. It is capped at 1, so the bitmap is never
        // enlarged.
        float scale = Math.min(1f, Math.min(getWidth() / 2f / bitmap.getWidth(), getHeight() / 2f / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        // The offsets centre the scaled size: (1080 - 540) / 2 = 270 and (1920 - 405) / 2 = 757.5.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The four corners of the bitmap in view coordinates: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private float[] corners() {
        // The order matters: indices 0-1 and 4-5 are the delete and handle centres, and the border
        // walks the corners in this sequence.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // Outside edit mode only the bitmap is drawn, and ACTION_DOWN does not hit-test the
        // buttons either.
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], borderPaint);
        }
        // Delete button: a cross on the top-left corner.
        float d = radius / 2;
        canvas.drawCircle(c[0], c[1], radius, buttonPaint);
        canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, symbolPaint);
        canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, symbolPaint);
        // Scale and rotate handle: a two-way diagonal arrow on the bottom-right corner.
        canvas.drawCircle(c[4], c[5], radius, buttonPaint);
        canvas.drawLine(c[4] - d, c[5] - d, c[4] + d, c[5] + d, symbolPaint);
        canvas.drawLine(c[4] + d, c[5] + d, c[4] + d, c[5], symbolPaint);
        canvas.drawLine(c[4] + d, c[5] + d, c[4], c[5] + d, symbolPaint);
        canvas.drawLine(c[4] - d, c[5] - d, c[4] - d, c[5], symbolPaint);
        canvas.drawLine(c[4] - d, c[5] - d, c[4], c[5] - d, symbolPaint);
    }

    private boolean isOnButton(float x, float y, float cx, float cy) {
        // The hit circle is larger than the drawn one (18 dp against a 12 dp radius) to make
        // tapping easier.
        return Math.hypot(x - cx, y - cy) <= radius * 1.5f;
    }

    private boolean isOnBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, so the touch counts as a miss.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        // Mapping the touch back into bitmap space keeps the test exact for rotated and scaled
        // stickers.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Delete is checked first and returns without reporting a selection.
                if (inEdit && isOnButton(x, y, c[0], c[1])) {
                    mode = MODE_NONE;
                    if (operationListener != null) {
                        operationListener.onStickerRemoved();
                    }
                    return true;
                }
                if (inEdit && isOnButton(x, y, c[4], c[5])) {
                    float[] m = center();
                    mode = MODE_HANDLE;
                    // The starting distance and angle are measured from the centre, so the first
                    // move applies only the change from here.
                    lastDistance = distance(m[0], m[1], x, y);
                    lastAngle = angle(m[0], m[1], x, y);
                } else if (isOnBitmap(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                } else {
                    // Touches outside the bitmap go to the views below.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onStickerSelected(this);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a gesture already started on the sticker can become a pinch, and only with
                // exactly two fingers down.
                if (mode != MODE_NONE && event.getPointerCount() == 2) {
                    mode = MODE_PINCH;
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // Moves by the step since the last event, not from the start, so each event
                    // adds only its own delta.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_HANDLE) {
                    float[] m = center();
                    transform(m[0], m[1], distance(m[0], m[1], x, y), angle(m[0], m[1], x, y));
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                    float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
                    transform((x0 + x1) / 2, (y0 + y1) / 2, distance(x0, y0, x1, y1), angle(x0, y0, x1, y1));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any finger ends the gesture. The remaining finger moves nothing until a
                // new ACTION_DOWN.
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    /**
     * Scales by the change of distance and rotates by the change of angle, around (px, py).
     */
    private void transform(float px, float py, float distance, float angle) {
        // For example, fingers moving from 100 to 150 px apart scale the sticker by 1.5. A zero
        // distance is skipped so the ratio never divides by zero or collapses the matrix.
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            matrix.postScale(scale, scale, px, py);
        }
        // atan2 angles lie between -180 and 180, so crossing that edge gives a step near 360
        // degrees. For example, 179 to -179 gives -358, which is the same rotation as +2.
        matrix.postRotate(angle - lastAngle, px, py);
        lastDistance = distance;
        lastAngle = angle;
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
