// Stand-in for the collage views library's multi-touch listener: drag, pinch-scale and rotate a view.
package com.android.collageviews;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that moves the touched view with one finger (translationX/Y) and also scales
 * and rotates it with two. Every event is first reported to the callback.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /** Receives every touch event the listener handles. */
    public interface TouchCallback {
        void onTouch(View view, MotionEvent event);
    }

    private final TouchCallback callback;
    /** True when the next move starts a new gesture, after a finger was lifted. */
    private boolean restart;
    private float startX, startY, startDistance, startAngle;
    private float startTranslationX, startTranslationY, startScale, startRotation;

    public MultiTouchListener(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        callback.onTouch(view, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // The lifted finger is still in this event; the next move starts over without it.
            restart = true;
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            // Screen coordinates, so the view's own movement does not feed back into the gesture.
            boolean two = event.getPointerCount() > 1;
            float x0 = rawX(event, 0), y0 = rawY(event, 0);
            float x1 = two ? rawX(event, 1) : x0, y1 = two ? rawY(event, 1) : y0;
            float cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
            float distance = (float) Math.hypot(x1 - x0, y1 - y0);
            float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
            if (restart || action != MotionEvent.ACTION_MOVE) {
                restart = false;
                startX = cx;
                startY = cy;
                startDistance = distance;
                startAngle = angle;
                startTranslationX = view.getTranslationX();
                startTranslationY = view.getTranslationY();
                startScale = view.getScaleX();
                startRotation = view.getRotation();
            }
            view.setTranslationX(startTranslationX + cx - startX);
            view.setTranslationY(startTranslationY + cy - startY);
            if (two && startDistance > 0) {
                float scale = startScale * distance / startDistance;
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(startRotation + angle - startAngle);
            }
        }
        return true;
    }

    private static float rawX(MotionEvent event, int index) {
        return Build.VERSION.SDK_INT >= 29 ? event.getRawX(index) : event.getX(index) + event.getRawX() - event.getX();
    }

    private static float rawY(MotionEvent event, int index) {
        return Build.VERSION.SDK_INT >= 29 ? event.getRawY(index) : event.getY(index) + event.getRawY() - event.getY();
    }
}
