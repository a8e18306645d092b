package com.allenex.eventicious.ui.common.widget;

import android.support.annotation.Nullable;

/**
 * Tells a toolbar's icon listener about the navigation icon while the toolbar is attached to a
 * window: the listener is started on attach, gets the current icon then and after every change,
 * and is stopped on detach.
 */
final class ToolbarNavigator {

    private final ToolbarHost host;
    @Nullable
    private ToolbarHost.ToolbarIconListener listener;
    private boolean attached;

    ToolbarNavigator(final ToolbarHost host) {
        this.host = host;
    }

    /**
     * Replaces the listener; a running one is stopped and the new one started.
     */
    void setPresenter(@Nullable final ToolbarHost.ToolbarIconListener listener) {
        if (attached && this.listener != null) {
            this.listener.stop();
        }
        this.listener = listener;
        if (attached) {
            start();
        }
    }

    void attach() {
        attached = true;
        start();
    }

    void detach() {
        attached = false;
        if (listener != null) {
            listener.stop();
        }
    }

    void onNavigationIconChanged() {
        if (attached && listener != null) {
            listener.onIconChanged(host.getNavigationIcon());
        }
    }

    private void start() {
        if (listener != null) {
            listener.start();
            listener.onIconChanged(host.getNavigationIcon());
        }
    }
}
