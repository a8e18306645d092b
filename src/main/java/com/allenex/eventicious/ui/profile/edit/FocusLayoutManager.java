/*
 * Vertical linear layout manager that smooth-scrolls a focused ProfileInputView to the top of the
 * list instead of using default focus scrolling; other views get the default behaviour.
 */
package com.allenex.eventicious.ui.profile.edit;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.ui.profile.views.ProfileInputView;

import java.lang.ref.WeakReference;

final class FocusLayoutManager extends LinearLayoutManager {
    private final LinearSmoothScroller smoothScroller;

    /**
     * Weak so the manager never keeps a child view alive; it is used only to skip repeated
     * requests for the same view.
     */
    private WeakReference<View> lastFocused;

    FocusLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
        this.smoothScroller = new TopSmoothScroller(context);
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View focused, View focusedChild) {
        // A repeated request for the same view is consumed without scrolling.
        if (lastFocused != null && lastFocused.get() == focused) {
            return true;
        }

        lastFocused = new WeakReference<>(focused);

        if (!ProfileInputView.class.isAssignableFrom(focused.getClass())) {
            return super.onRequestChildFocus(parent, state, focused, focusedChild);
        }

        // An input that reports isFocusRequested is consumed without scrolling.
        if (focused instanceof ProfileInputView && ((ProfileInputView) ProfileInputView.class.cast(focused)).isFocusRequested()) {
            return true;
        }

        // Profile inputs are scrolled smoothly to the top of the list instead of the default focus scrolling
        smoothScroller.setTargetPosition(getPosition(focused));
        startSmoothScroll(smoothScroller);

        return true;
    }

    private static final class TopSmoothScroller extends LinearSmoothScroller {
        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START aligns the target item's top with the list's top.
            return SNAP_TO_START;
        }
    }
}
