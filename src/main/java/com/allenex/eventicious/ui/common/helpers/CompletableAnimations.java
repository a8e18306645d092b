package com.allenex.eventicious.ui.common.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import io.reactivex.Completable;

/**
 * Alpha and height animations as Completables with a start delay and a duration in milliseconds.
 * Nothing moves until one is subscribed; it completes when the animation ends, and disposing it
 * cancels the animation.
 */
public final class CompletableAnimations {

    private CompletableAnimations() {
    }

    /**
     * Makes the view visible and fades it in to full opacity from its current alpha.
     */
    public static Completable fadeIn(final View view, final long startDelay, final long duration) {
        return Completable.create(emitter -> {
            view.setVisibility(View.VISIBLE);
            final ViewPropertyAnimator animator = start(view, startDelay, duration, emitter::onComplete).alpha(1f);
            emitter.setCancellable(animator::cancel);
        });
    }

    /**
     * Fades the view out, then gives it the end visibility.
     */
    public static Completable fadeOut(final View view, final long startDelay, final long duration, final int endVisibility) {
        return Completable.create(emitter -> {
            final ViewPropertyAnimator animator = start(view, startDelay, duration, () -> {
                view.setVisibility(endVisibility);
                emitter.onComplete();
            }).alpha(0f);
            emitter.setCancellable(animator::cancel);
        });
    }

    /**
     * Makes the view visible and fades it to the given alpha.
     */
    public static Completable fadeTo(final View view, final float alpha, final long duration) {
        return Completable.create(emitter -> {
            view.setVisibility(View.VISIBLE);
            final ViewPropertyAnimator animator = start(view, 0, duration, emitter::onComplete).alpha(alpha);
            emitter.setCancellable(animator::cancel);
        });
    }

    /**
     * Shrinks the view's height to nothing, then removes it from the layout (GONE) and gives it
     * back its own height setting.
     */
    public static Completable collapse(final View view, final long startDelay, final long duration) {
        return Completable.create(emitter -> {
            final int height = view.getHeight();
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            final int ownHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            final android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(height, 0);
            animator.setStartDelay(startDelay);
            animator.setDuration(duration);
            animator.addUpdateListener(a -> {
                if (params != null) {
                    params.height = (Integer) a.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final android.animation.Animator a) {
                    view.setVisibility(View.GONE);
                    if (params != null) {
                        params.height = ownHeight;
                        view.setLayoutParams(params);
                    }
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(animator::cancel);
            animator.start();
        });
    }

    private static ViewPropertyAnimator start(final View view, final long startDelay, final long duration, final Runnable endAction) {
        return view.animate().setStartDelay(startDelay).setDuration(duration).withEndAction(endAction);
    }
}
