package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;
import android.view.View;

import io.reactivex.Single;

import java.util.Stack;

/**
 * An interface for transitions between screens (views).
 */
public interface Transition {

    /**
     * Run the transition.
     *
     * @param hostView The host of the content and menu containers.
     * @param alphaAnimator A mechanism that changes alpha values of views.
     * @return A source that emits the new view stack when the animation is complete.
     */
    @NonNull
    Single<Stack<View>> runTransition(@NonNull TransitionHost hostView, @NonNull AlphaAnimator alphaAnimator);

    /**
     * Implement to receive view lifecycle events.
     */
    interface ViewLifecycle {

        /**
         * Called when a hosting view is disappearing.
         */
        default void onViewDisappearing() {
            onViewDisappeared();
        }

        /**
         * Called when a hosting view is appearing.
         */
        default void onViewAppearing() {
        }

        /**
         * Called when a hosting view has completely appeared.
         */
        default void onViewAppeared() {
        }

        /**
         * Called when a hosting view has detached from its container.
         */
        default void onViewDetached() {
            onViewDestroyed();
        }

        /**
         * Called when a hosting view is disappearing, for views that do not override
         * onViewDisappearing.
         */
        default void onViewDisappeared() {
        }

        /**
         * Called when a hosting view has detached, for views that do not override onViewDetached.
         */
        default void onViewDestroyed() {
        }
    }
}
