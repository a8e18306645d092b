package com.allenex.eventicious.ui.common.util;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.Completable;

/**
 * Completables that wait for a view to be ready for animation.
 */
public final class AnimationCompletables {

    private AnimationCompletables() {
    }

    /**
     * Completes once the view is attached and laid out; at once when it already is.
     */
    public static Completable forView(final View view) {
        return Completable.create(emitter -> {
            if (ViewCompat.isAttachedToWindow(view) && ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
                emitter.onComplete();
                return;
            }
            final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (ViewCompat.isAttachedToWindow(view)) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        emitter.onComplete();
                    }
                }
            };
            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            emitter.setCancellable(() -> view.getViewTreeObserver().removeOnGlobalLayoutListener(listener));
        });
    }

    /**
     * Completes once the view has been laid out and the animations started with its first frame
     * have had their frame.
     */
    public static Completable animationEnd(final View view) {
        return forView(view).andThen(Completable.create(emitter -> {
            final Runnable done = emitter::onComplete;
            view.post(done);
            emitter.setCancellable(() -> view.removeCallbacks(done));
        }));
    }
}
