package com.allenex.eventicious.ui.common.helpers;

import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.allenex.eventicious.ui.common.widget.ExpandedTouchDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Widens the touch area of small views inside their parent. The child's bounds grow by the
 * dimension on every side and are measured again after each layout of the parent.
 */
public final class InsetsHelper {

    private static final Map<View, WeakReference<View.OnLayoutChangeListener>> LISTENERS = new WeakHashMap<>();

    private InsetsHelper() {
    }

    public static void expandTouchArea(final View parent, final View child, @DimenRes final int insetRes) {
        setupTouchDelegate(parent, insetRes, child);
    }

    public static void applyTouchInset(final View parent, final View child, @DimenRes final int insetRes) {
        setupTouchDelegate(parent, insetRes, child);
    }

    public static void applyPadding(final View parent, final View child, @DimenRes final int insetRes) {
        setupTouchDelegate(parent, insetRes, child);
    }

    /**
     * The children must be direct children of the parent. A later call for the same parent
     * replaces the touch areas of the earlier one.
     */
    public static void setupTouchDelegate(final View parent, @DimenRes final int insetRes, final View... children) {
        final int inset = parent.getResources().getDimensionPixelSize(insetRes);
        final View.OnLayoutChangeListener listener = (v, l, t, r, b, ol, ot, or, ob) -> update(parent, inset, children);
        final WeakReference<View.OnLayoutChangeListener> previous = LISTENERS.put(parent, new WeakReference<>(listener));
        if (previous != null && previous.get() != null) {
            parent.removeOnLayoutChangeListener(previous.get());
        }
        parent.addOnLayoutChangeListener(listener);
        update(parent, inset, children);
    }

    private static void update(final View parent, final int inset, final View[] children) {
        final List<TouchDelegate> delegates = new ArrayList<>(children.length);
        for (final View child : children) {
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            final Rect bounds = new Rect();
            child.getHitRect(bounds);
            bounds.inset(-inset, -inset);
            delegates.add(new ExpandedTouchDelegate(bounds, child));
        }
        parent.setTouchDelegate(delegates.size() == 1 ? delegates.get(0) : new CompositeTouchDelegate(parent, delegates));
    }

    /**
     * Offers each touch to the delegates in turn; the first one that takes it gets it.
     */
    private static final class CompositeTouchDelegate extends TouchDelegate {

        private final List<TouchDelegate> delegates;

        CompositeTouchDelegate(final View parent, final List<TouchDelegate> delegates) {
            super(new Rect(), parent);
            this.delegates = delegates;
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            for (final TouchDelegate delegate : delegates) {
                final float x = event.getX();
                final float y = event.getY();
                if (delegate.onTouchEvent(event)) {
                    return true;
                }
                // A delegate may have moved the event; the next one sees it where it fell.
                event.setLocation(x, y);
            }
            return false;
        }
    }
}
