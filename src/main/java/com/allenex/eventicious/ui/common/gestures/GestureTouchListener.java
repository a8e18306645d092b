package com.allenex.eventicious.ui.common.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onGesture when the user presses and holds the view. Other touches reach the view as
 * usual, so its click listener keeps working; the release that ends a hold does not click.
 */
public abstract class GestureTouchListener implements View.OnTouchListener {

    private GestureDetector detector;
    private boolean held;

    public abstract void onGesture();

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(final MotionEvent e) {
                    held = true;
                    onGesture();
                }
            });
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            held = false;
        }
        detector.onTouchEvent(event);
        if (held && event.getActionMasked() == MotionEvent.ACTION_UP) {
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            view.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }
}
