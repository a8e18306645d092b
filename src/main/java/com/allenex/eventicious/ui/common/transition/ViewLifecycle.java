package com.allenex.eventicious.ui.common.transition;

/**
 * View lifecycle events that the transitions, pagers and view shifters send to the views they
 * show. The same events as {@link Transition.ViewLifecycle}, under its own name.
 */
public interface ViewLifecycle extends Transition.ViewLifecycle {

    /**
     * Lifecycle events of a screen that hosts other views and passes the events on to them.
     */
    interface Callbacks extends ViewLifecycle {
    }
}
