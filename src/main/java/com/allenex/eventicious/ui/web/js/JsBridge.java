/*
 * Common contract for script bridges: only getName must be supplied, while release, the view
 * lifecycle hooks and onActivityResult default to doing nothing.
 */
package com.allenex.eventicious.ui.web.js;

import android.content.Intent;

import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.common.transition.Transition;

public interface JsBridge extends Transition.ViewLifecycle, ActivityResults.ActivityCallbacks {

    /**
     * Implementers override this to cancel pending posts and subscriptions when the bridge is
     * discarded.
     */
    default void release() {
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    default void onViewDisappearing() {
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    default void onViewAppeared() {
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    default void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    String getName();
}
