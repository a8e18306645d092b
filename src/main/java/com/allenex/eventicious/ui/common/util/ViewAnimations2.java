package com.allenex.eventicious.ui.common.util;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import io.reactivex.Completable;

/**
 * View animations as Completables: nothing moves until one is subscribed, it completes when the
 * animation ends, and disposing it cancels the animation.
 */
public final class ViewAnimations2 {

    public static final long DEFAULT_DURATION = 200L;

    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private ViewAnimations2() {
    }

    /**
     * Makes the view visible and fades it in from fully transparent.
     */
    public static Completable fadeIn(final View view) {
        return animate(view, DEFAULT_DURATION, v -> {
            v.setAlpha(0f);
            v.setVisibility(View.VISIBLE);
        }, a -> a.alpha(1f), null);
    }

    /**
     * Fades the view out and leaves it invisible, keeping its place in the layout.
     */
    public static Completable fadeOut(final View view) {
        return animate(view, DEFAULT_DURATION, null, a -> a.alpha(0f), v -> v.setVisibility(View.INVISIBLE));
    }

    public static Completable animateIn(final View view) {
        return animate(view, DEFAULT_DURATION, v -> v.setVisibility(View.VISIBLE), a -> a.alpha(1f), null);
    }

    public static Completable animateOut(final View view) {
        return animate(view, DEFAULT_DURATION, null, a -> a.alpha(0f), null);
    }

    /**
     * Fades the view in from its current alpha.
     */
    public static Completable animateShow(final View view) {
        return animate(view, DEFAULT_DURATION, v -> v.setVisibility(View.VISIBLE), a -> a.alpha(1f), null);
    }

    /**
     * Fades the view out and removes it from the layout (GONE).
     */
    public static Completable animateHide(final View view) {
        return animate(view, DEFAULT_DURATION, null, a -> a.alpha(0f), v -> v.setVisibility(View.GONE));
    }

    public static Completable show(final View view) {
        return animateShow(view);
    }

    public static Completable hide(final View view) {
        return animateHide(view);
    }

    /**
     * Completes after the delay, measured from subscription; the view is left as it is.
     */
    public static Completable delay(final View view, final long delayMillis) {
        return animate(view, delayMillis, null, a -> a.alpha(view.getAlpha()), null);
    }

    private interface ViewStep {
        void apply(View view);
    }

    private interface AnimatorStep {
        void apply(ViewPropertyAnimator animator);
    }

    private static Completable animate(final View view, final long duration, final ViewStep before,
                                       final AnimatorStep animation, final ViewStep after) {
        return Completable.create(emitter -> {
            if (before != null) {
                before.apply(view);
            }
            final boolean[] ended = new boolean[1];
            final ViewPropertyAnimator animator = view.animate()
                    .setStartDelay(0)
                    .setDuration(duration)
                    .setInterpolator(INTERPOLATOR)
                    .withEndAction(() -> {
                        ended[0] = true;
                        if (after != null) {
                            after.apply(view);
                        }
                        emitter.onComplete();
                    });
            emitter.setCancellable(() -> {
                if (!ended[0]) {
                    animator.cancel();
                }
            });
            animation.apply(animator);
        });
    }
}
