package com.allenex.eventicious.ui.events.list;

import android.graphics.drawable.TransitionDrawable;

/**
 * The search field's background: a transition between its normal look and the expanded look shown
 * while hidden events are found.
 */
final class EventsSearchInputBackground {

    private static final int DURATION = 250;

    private final TransitionDrawable drawable;
    private boolean expanded;

    EventsSearchInputBackground(final TransitionDrawable drawable) {
        this.drawable = drawable;
        drawable.setCrossFadeEnabled(true);
    }

    void expand() {
        if (!expanded) {
            expanded = true;
            drawable.startTransition(DURATION);
        }
    }

    void collapse() {
        if (expanded) {
            expanded = false;
            drawable.reverseTransition(DURATION);
        }
    }

    /**
     * Back to the normal look at once.
     */
    void reset() {
        expanded = false;
        drawable.resetTransition();
    }
}
