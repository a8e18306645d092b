/*
 * Forwards touches in a given rectangle to a delegate view, keeping a pressed state so that a
 * gesture which began inside can move or lift anywhere. While it stays within the bounds grown by
 * the touch slop, each forwarded event is moved to the delegate's center; once it leaves, the
 * event is moved to a point outside the delegate.
 */
package com.allenex.eventicious.ui.common.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public class ExpandedTouchDelegate extends TouchDelegate {

    private final View delegateView;
    private final Rect slopRect, bounds;
    private final int touchSlop;
    private boolean pressed;

    public ExpandedTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);

        this.bounds = bounds;
        touchSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        slopRect = new Rect(bounds);
        // Negative insets grow the rectangle: with a slop of 8 px, bounds 0,0-100,40 become
        // -8,-8-108,48.
        slopRect.inset(-touchSlop, -touchSlop);
        this.delegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean sendToDelegate = false;
        boolean hit = true;
        // Actions are compared unmasked, so multi-touch pointer actions match no case and are not
        // forwarded.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (bounds.contains(x, y)) {
                    pressed = true;
                    sendToDelegate = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = pressed;
                // UP ends the gesture; MOVE keeps the current pressed state.
                pressed = event.getAction() != MotionEvent.ACTION_UP && pressed;
                if (sendToDelegate && !slopRect.contains(x, y)) {
                    hit = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = pressed;
                pressed = false;
                break;
        }

        boolean handled = false;

        if (sendToDelegate) {
            final View delegateView = this.delegateView;

            if (hit) {
                event.setLocation(delegateView.getWidth() / 2f, delegateView.getHeight() / 2f);
            } else {
                // Move the event outside the delegate view
                float slop = -(touchSlop * 2);
                // With a slop of 8 this is -16,-16, twice the slop beyond the delegate's top-left
                // corner.
                event.setLocation(slop, slop);
            }

            handled = delegateView.dispatchTouchEvent(event);
        }
        return handled;
    }
}
